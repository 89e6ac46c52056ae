/*
 * Animates one pine group in the wind. The constructor splits the group clip into a trunk (the
 * block_mc child, or else the whole group) and branches, each with a random starting phase.
 * setWind turns the wind speed into trunk and branch sway parameters, swing advances the phases
 * and rotates, and update refills the world matrices after weather or position changes.
 */
package app.pine

import common.AppConfig
import common.MathUtils
import app.util.StringUtils
import landscape.Delta
import landscape.LandscapeContext
import math.Matrices
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRoot
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.random.Random

class PineGroup(private val context: LandscapeContext, groupMc: Container, scale: Float) {
    private var scale = 1f
    private var frequency = 1f
    private var frequencyBoost = 1f
    private var amplitude = 0f
    private var baseAmplitude = 0f

    private var lastWind = 0f
    private val matrix = Matrices.create()

    private val branches = ArrayList<Branch>()
    private val trunk: Branch

    init {
        this.scale = scale

        var block: DisplayObject? = null
        val blockHash = StringUtils.hashString("block_mc")
        for (i in 0 until groupMc.children.size) {
            // block ends up as the first child named block_mc, or null when there is none.
            val child = groupMc.children.firstOrNull { it.nameHash == blockHash }
            if (child != null) {
                block = child
                break
            }
        }
        // Each other child except p_mc becomes a branch.
        val branchesMc = groupMc.children.filter { it !== block && it.name != "p_mc" }

        for (i in branchesMc.indices) {
            val b = Branch(branchesMc[i])
            b.angle = (Random.nextFloat() * PI * 2f).toFloat()
            branches.add(b)
        }

        // The block clip is the trunk when present, otherwise the whole group
        val trunkMc: DisplayObject = block ?: groupMc

        trunk = Branch(trunkMc)
        trunk.angle = (Random.nextFloat() * PI * 2f).toFloat()

        refresh()
    }

    private fun refresh() {
        setWind(context.wind())
        applyTransforms()
    }

    private fun applyTransforms() {
        val visualMx = PixiRoot.get().newMatrix()
        context.fillMatrix(visualMx, 400f)
        if (context.calendar().season() == "winter") {
            // The snow matrix is refilled only in winter; otherwise it keeps what it last held.
            context.fillMatrix(matrix, 400f, "snow")
        }
        trunk.transform(visualMx, matrix)
        for (i in branches.indices) {
            branches[i].transform(visualMx, matrix)
        }
    }

    fun dispose() {
    }

    fun update(delta: Delta) {
        if (delta.all || delta.weather) {
            refresh()
            return
        }
        if (delta.moved) {
            applyTransforms()
        }
    }

    fun setWind(wind: Float) {
        if (lastWind == wind) {
            return
        }
        lastWind = wind
        val absWind = abs(wind)
        var topAngle = 0f
        // Winds under 5 give the trunk no sway. For example, topAngle 2 at scale 1 gives an
        // amplitude of 2 * π / 180 ≈ 0.0349 rad.
        if (!(absWind < 5f)) {
            topAngle = MathUtils.mapRange(absWind, 5f, 10f, 0.0f, 2.0f)
        }
        amplitude = (topAngle * PI / 180.0 * scale).toFloat()
        // Branches always sway up to 5 degrees times scale, about 0.0873 rad at scale 1, whatever
        // the wind.
        baseAmplitude = (5f * PI / 180.0 * scale).toFloat()
        frequency = MathUtils.mapRange(absWind, 5f, 10f, 0.5f, 0.75f) * scale
        frequencyBoost = MathUtils.mapRange(absWind, 5f, 10f, 1.0f, 1.5f) * scale
    }

    // Advances the sway phases and rotates the trunk and the branches
    fun swing() {
        // Phase steps grow with the absolute wind from the last setWind call. The trunk steps by
        // frequency * k degrees and branches by frequencyBoost * k degrees, both converted to
        // radians.
        val k = abs(lastWind) / AppConfig.swipeAnimationDelay

        trunk.angle = (trunk.angle + frequency * k * PI / 180.0).toFloat()
        trunk.rotate((sin(trunk.angle.toDouble()) * amplitude).toFloat())

        val gk = (frequencyBoost * k * PI / 180.0).toFloat()

        for (i in branches.indices) {
            val b = branches[i]
            b.angle += gk
            b.rotate((sin(b.angle.toDouble()) * baseAmplitude).toFloat())
        }
    }
}
