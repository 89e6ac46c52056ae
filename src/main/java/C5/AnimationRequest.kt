package C5

typealias AnimationRequest = skeleton.AnimationOptions
