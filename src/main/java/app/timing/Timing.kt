/*
 * Timing names random.Randoms within app.timing; no new type is made.
 */
package app.timing

typealias Timing = random.Randoms
