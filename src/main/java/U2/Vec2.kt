package U2

typealias Vec2 = math.Vec2
