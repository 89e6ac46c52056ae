package U2

typealias Vec3 = math.Vec3
