package N7

typealias EnterHouseTask = app.grandpa.GrandpaActor.HomeTask
