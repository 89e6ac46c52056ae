/*
 * Gives chance.HistoryRandom the second name IndexPicker in the util package.
 */
package util

typealias IndexPicker = chance.HistoryRandom
