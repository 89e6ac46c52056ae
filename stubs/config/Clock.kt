// Stand-in for the engine (the host program): the app's clock, under the name config uses.
package config

typealias Clock = env.AppRuntime
