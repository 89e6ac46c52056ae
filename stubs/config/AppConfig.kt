// Stand-in for the engine (the host program): the app's settings, under the name config uses.
package config

typealias AppConfig = common.AppConfig
