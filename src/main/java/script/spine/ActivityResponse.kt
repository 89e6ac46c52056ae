/*
 * Another name for ActivityResult, a script's PASS or REJECT answer to an activity request.
 */
package script.spine

typealias ActivityResponse = ActivityResult
