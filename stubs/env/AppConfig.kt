// Stand-in for the engine (the host program): the app's settings, under the name env uses.
package env

typealias AppConfig = common.AppConfig
