package G7

typealias VillageLandscape = script.spine.VillageLandscape
