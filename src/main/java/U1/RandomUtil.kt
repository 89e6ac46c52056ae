package U1

typealias RandomUtil = random.Randoms
