package U2

typealias Vec4 = math.Vector4
