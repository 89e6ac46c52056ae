/*
 * WeightedChoice<T> is random.WeightedRandom<T>, keeping its type parameter.
 */
package chance

typealias WeightedChoice<T> = random.WeightedRandom<T>
