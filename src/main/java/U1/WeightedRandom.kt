package U1

typealias WeightedRandom<T> = random.WeightedRandom<T>
