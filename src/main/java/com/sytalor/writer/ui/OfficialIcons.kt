/*
 * Holds a fixed set of single-colour vector icons, each built from hand-written path commands the
 * first time it is read and reused after that. Every path paints white, by fill or, in plusCircle,
 * by stroke, so OfficialIcon's tint can recolour it fully; untinted, the icons draw white. Hollow
 * parts come from inner contours. Some are wound against the outer contour, so the default nonzero
 * fill cuts them out; others sit in EvenOdd paths, which cut them out whatever their direction.
 * Coordinates are viewport units with y growing downward, so "clockwise" below means clockwise as
 * seen on screen.
 */
package com.sytalor.writer.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Stateless holder: the only state is each property's cached ImageVector. It is created by the
 * default synchronized lazy, so concurrent first reads still build a single instance and every
 * later read returns that same object.
 */
object OfficialIcons {
    /**
     * Faceted gem shape with a horizontal slot cut across its upper part, 16 units square at
     * 16.dp.
     */
    val expertFilled: ImageVector by lazy {
        // Default size equals the viewport here, so one unit draws as one dp unless the caller's
        // modifier sets another size; the same holds for every icon below except globe20.
        ImageVector.Builder(
            name = "ExpertFilled",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // One path with two subpaths. The gem outline runs clockwise and the slot
            // counter-clockwise, so the winding inside the slot sums to zero and nonzero filling
            // leaves it empty.
            path(fill = SolidColor(Color.White)) {
                // The outline starts at the top-right corner (10.853, 2.117) and runs down the
                // right facet to a rounded bottom tip. That tip's curve peaks at y (2 × 13.645 + 6
                // × 14.094) / 8 ≈ 13.98. The outline then rises up the left side; each short
                // curveTo rounds one corner.
                moveTo(10.853f, 2.117f)
                curveTo(11.518f, 2.117f, 12.139f, 2.448f, 12.511f, 2.999f)
                lineTo(14.528f, 5.992f)
                curveTo(14.782f, 6.371f, 14.749f, 6.873f, 14.447f, 7.214f)
                lineTo(8.748f, 13.645f)
                curveTo(8.351f, 14.094f, 7.649f, 14.094f, 7.251f, 13.645f)
                lineTo(1.553f, 7.214f)
                curveTo(1.251f, 6.873f, 1.218f, 6.371f, 1.473f, 5.992f)
                lineTo(3.489f, 2.999f)
                curveTo(3.86f, 2.448f, 4.483f, 2.117f, 5.148f, 2.117f)
                // Flat top edge at y 2.117 closing the gem back at its starting corner.
                horizontalLineTo(10.853f)
                close()
                // The slot spans x 3.616 to 12.384 and y 5.57 to 6.87, a 1.3-unit band inside the
                // gem's sides, which lie near x 1.5 and 14.5 at that height. Any part pushed
                // outside the gem would have winding −1 and would be filled, so the bar would
                // stick out.
                moveTo(3.616f, 5.57f)
                verticalLineTo(6.87f)
                horizontalLineTo(12.384f)
                verticalLineTo(5.57f)
                horizontalLineTo(3.616f)
                close()
            }
        }.build()
    }

    /**
     * Outline counterpart of expertFilled: the gem drawn as a ring about 1.4 units thick, with a
     * separate solid bar inside it.
     */
    val expertOutline: ImageVector by lazy {
        ImageVector.Builder(
            name = "ExpertOutline",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // The outer contour runs counter-clockwise and the inner one clockwise, so nonzero
            // filling keeps only the ring between them. Its width at the top is 3.141 − 1.741 =
            // 1.4.
            path(fill = SolidColor(Color.White)) {
                // The outer contour starts at the top-left corner (5.449, 1.741). It goes down the
                // left facet to the bottom tip, which is rounded between (6.727, 13.48) and
                // (9.272, 13.48). It then climbs the right side and returns along the top.
                moveTo(5.449f, 1.741f)
                curveTo(4.551f, 1.741f, 3.711f, 2.187f, 3.21f, 2.932f)
                lineTo(1.428f, 5.577f)
                curveTo(0.995f, 6.22f, 1.051f, 7.075f, 1.565f, 7.655f)
                lineTo(6.727f, 13.48f)
                curveTo(7.404f, 14.243f, 8.596f, 14.243f, 9.272f, 13.48f)
                lineTo(14.434f, 7.655f)
                curveTo(14.948f, 7.075f, 15.005f, 6.22f, 14.572f, 5.577f)
                lineTo(12.79f, 2.932f)
                curveTo(12.288f, 2.187f, 11.448f, 1.741f, 10.55f, 1.741f)
                horizontalLineTo(5.449f)
                close()
                // The inner contour starts at its top-right corner (10.55, 3.141) and follows the
                // outer shape 1.4 units in; its bottom tip sits near (8, 12.65).
                moveTo(10.55f, 3.141f)
                curveTo(10.983f, 3.141f, 11.387f, 3.356f, 11.628f, 3.714f)
                lineTo(13.411f, 6.36f)
                curveTo(13.487f, 6.473f, 13.478f, 6.624f, 13.387f, 6.726f)
                lineTo(8.224f, 12.551f)
                curveTo(8.105f, 12.686f, 7.894f, 12.686f, 7.775f, 12.551f)
                lineTo(2.613f, 6.726f)
                curveTo(2.522f, 6.624f, 2.513f, 6.473f, 2.589f, 6.36f)
                lineTo(4.371f, 3.714f)
                curveTo(4.612f, 3.356f, 5.016f, 3.141f, 5.449f, 3.141f)
                horizontalLineTo(10.55f)
                close()
            }
            // The bar is its own path, so it fills on its own and does not mix with the ring's
            // winding. It spans x 4.113 to 11.888 and y 5.432 to 6.833, a height of 1.401 that
            // matches the ring width. It stays clear of the inner edge, which lies near x 2.6 and
            // 13.4 at that height.
            path(fill = SolidColor(Color.White)) {
                moveTo(11.888f, 5.432f)
                verticalLineTo(6.833f)
                horizontalLineTo(4.113f)
                verticalLineTo(5.432f)
                horizontalLineTo(11.888f)
                close()
            }
        }.build()
    }

    /**
     * Solid lightning bolt with rounded corners, no holes, 16 units at 16.dp.
     */
    val flashFilled: ImageVector by lazy {
        ImageVector.Builder(
            name = "FlashFilled",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Single closed contour that is point-symmetric about (8, 8): each vertex pairs with
            // one whose coordinates sum to 16. For example (13.401, 6.951) pairs with (2.599,
            // 9.049), and the tips (6.941, 14.873) and (9.059, 1.127) pair with each other.
            path(fill = SolidColor(Color.White)) {
                // The contour starts at the right point of the upper arm, falls to the bottom tip,
                // then steps left at y 9.702 to the left point at x 2.909.
                moveTo(13.401f, 6.951f)
                lineTo(6.941f, 14.873f)
                curveTo(6.684f, 15.188f, 6.176f, 14.964f, 6.235f, 14.562f)
                lineTo(6.887f, 10.16f)
                curveTo(6.923f, 9.919f, 6.736f, 9.702f, 6.492f, 9.702f)
                horizontalLineTo(2.909f)
                curveTo(2.572f, 9.702f, 2.386f, 9.31f, 2.599f, 9.049f)
                // The long rising edge from the left point to the top tip at (9.059, 1.127); the
                // curve after it rounds the tip.
                lineTo(9.059f, 1.127f)
                curveTo(9.316f, 0.812f, 9.824f, 1.036f, 9.765f, 1.438f)
                lineTo(9.113f, 5.839f)
                curveTo(9.077f, 6.081f, 9.264f, 6.298f, 9.508f, 6.298f)
                // The right step at y 6.298 mirrors the left step at y 9.702; the curve then
                // rounds the right point and closes.
                horizontalLineTo(13.091f)
                curveTo(13.428f, 6.298f, 13.614f, 6.69f, 13.401f, 6.951f)
                close()
            }
        }.build()
    }

    /**
     * Outline form of the bolt: a larger bolt contour with a smaller bolt removed from its middle,
     * leaving a band.
     */
    val flashOutline: ImageVector by lazy {
        ImageVector.Builder(
            name = "FlashOutline",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // The outer contour runs clockwise from the bottom tip and the inner contour runs
            // counter-clockwise from its right point, so nonzero filling leaves only the band
            // between them.
            path(fill = SolidColor(Color.White)) {
                // The outer bolt starts at the bottom tip (7.206, 14.799). It finishes with two
                // short lines back to that tip, through (7.321, 14.68), which square off the
                // rounded end.
                moveTo(7.206f, 14.799f)
                curveTo(6.605f, 15.324f, 5.608f, 14.827f, 5.733f, 13.979f)
                lineTo(6.301f, 10.146f)
                // Left step at y 10.146, out to x 3.378; the right step at y 5.854 out to x 12.623
                // is its counterpart.
                horizontalLineTo(3.378f)
                curveTo(2.619f, 10.146f, 2.2f, 9.266f, 2.679f, 8.678f)
                // Long rising edge to the top tip near (8.679, 1.32).
                lineTo(8.679f, 1.32f)
                curveTo(9.257f, 0.612f, 10.401f, 1.116f, 10.267f, 2.021f)
                lineTo(9.7f, 5.854f)
                horizontalLineTo(12.623f)
                curveTo(13.381f, 5.854f, 13.799f, 6.734f, 13.32f, 7.322f)
                lineTo(7.321f, 14.68f)
                lineTo(7.206f, 14.799f)
                close()
                // The inner bolt is symmetric about (8, 8) like the filled bolt: (11.57, 7.253)
                // pairs with (4.43, 8.747), and the notch tips (8.616, 3.614) and (7.385, 12.388)
                // pair as well.
                moveTo(11.57f, 7.253f)
                horizontalLineTo(9.12f)
                curveTo(8.571f, 7.253f, 8.149f, 6.765f, 8.229f, 6.222f)
                lineTo(8.616f, 3.614f)
                // Inner diagonal from the upper notch tip across to the left point at (4.43,
                // 8.747).
                lineTo(4.43f, 8.747f)
                horizontalLineTo(6.88f)
                curveTo(7.429f, 8.747f, 7.851f, 9.235f, 7.77f, 9.778f)
                lineTo(7.385f, 12.388f)
                lineTo(11.57f, 7.253f)
                close()
            }
        }.build()
    }

    /**
     * Solid bolt with a small glyph beside its lower right, on a 24-unit viewport at 24.dp.
     */
    val flashAuto: ImageVector by lazy {
        ImageVector.Builder(
            name = "FlashAuto",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // The bolt contour is point-symmetric about (11.6085, 12). (13.177, 2.546) pairs with
            // (10.04, 21.454), and (18.612, 9.702) pairs with (4.605, 14.298). Its centre
            // therefore sits 0.39 units left of the viewport centre.
            path(fill = SolidColor(Color.White)) {
                moveTo(13.177f, 2.546f)
                curveTo(13.485f, 2.168f, 14.095f, 2.437f, 14.024f, 2.919f)
                lineTo(13.101f, 9.151f)
                curveTo(13.058f, 9.441f, 13.283f, 9.701f, 13.576f, 9.702f)
                // Right step of the bolt at y 9.702, out to x 18.612; the left step at y 14.298
                // starts at x 4.605.
                horizontalLineTo(18.612f)
                curveTo(19.016f, 9.702f, 19.24f, 10.171f, 18.984f, 10.485f)
                // Long falling edge from the right point to the bottom tip at (10.04, 21.454).
                lineTo(10.04f, 21.454f)
                curveTo(9.731f, 21.831f, 9.122f, 21.563f, 9.193f, 21.08f)
                lineTo(10.116f, 14.849f)
                curveTo(10.159f, 14.559f, 9.934f, 14.299f, 9.641f, 14.298f)
                horizontalLineTo(4.605f)
                curveTo(4.201f, 14.298f, 3.977f, 13.828f, 4.233f, 13.515f)
                lineTo(13.177f, 2.546f)
                close()
            }
            // Glyph in the lower right, x 12.278 to 18.99 and y 14.806 to 21.615: a vertical right
            // stem, a horizontal bar and a diagonal left leg rising to the top. It is a separate
            // path from the bolt, so each fills on its own.
            path(fill = SolidColor(Color.White)) {
                // The outer contour runs clockwise: from the rounded top-right corner down the
                // stem to y 21.615, then up to y 20.139 and left to x 15.1. It next drops to the
                // foot at (13.934, 21.615), crosses to x 12.278 and climbs the diagonal back to
                // the top.
                moveTo(18.24f, 14.806f)
                curveTo(18.654f, 14.806f, 18.99f, 15.142f, 18.99f, 15.556f)
                verticalLineTo(21.615f)
                horizontalLineTo(17.69f)
                verticalLineTo(20.139f)
                horizontalLineTo(15.1f)
                lineTo(13.934f, 21.615f)
                horizontalLineTo(12.278f)
                lineTo(14.269f, 19.093f)
                // Upper part of the diagonal leg; the short line and curve after it round the
                // top-left corner near (17.389, 15.035).
                lineTo(17.332f, 15.1f)
                lineTo(17.389f, 15.035f)
                curveTo(17.529f, 14.89f, 17.723f, 14.806f, 17.927f, 14.806f)
                horizontalLineTo(18.24f)
                close()
                // Triangular counter with corners (16.103, 18.839), (17.69, 18.839) and (17.69,
                // 16.768), wound counter-clockwise against the outline so it is cut out. The 1.3
                // units between its base and y 20.139 form the horizontal bar.
                moveTo(16.103f, 18.839f)
                horizontalLineTo(17.69f)
                verticalLineTo(16.768f)
                lineTo(16.103f, 18.839f)
                close()
            }
        }.build()
    }

    /**
     * Globe: a circular rim, an equator bar and two curved meridians, all about 1.4 units wide, 16
     * units at 16.dp.
     */
    val globe16: ImageVector by lazy {
        ImageVector.Builder(
            name = "Globe16",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // One path made of the outer disc plus six inner pieces. Each piece runs
            // counter-clockwise against the clockwise disc, so nonzero filling removes all six.
            // What stays filled is the rim, the equator and the meridian strips between the
            // pieces.
            path(fill = SolidColor(Color.White)) {
                // Disc centred at (8.001, 8) with radius 7.549, built from four cubic quarter
                // arcs. Their control points sit 4.169 units, 0.552 of the radius, along the
                // tangents, the usual cubic circle approximation.
                moveTo(8.001f, 0.451f)
                curveTo(12.17f, 0.451f, 15.55f, 3.831f, 15.55f, 8f)
                curveTo(15.55f, 12.169f, 12.17f, 15.549f, 8.001f, 15.549f)
                curveTo(3.832f, 15.549f, 0.451f, 12.17f, 0.451f, 8f)
                curveTo(0.451f, 3.831f, 3.832f, 0.451f, 8.001f, 0.451f)
                close()
                // Lower middle piece, x 6.268 to 9.733 below y 8.701, narrowing to a rounded
                // bottom at (8, 14.148). Its curved sides and those of the side pieces bound the
                // two lower meridian strips.
                moveTo(6.268f, 8.701f)
                curveTo(6.324f, 10.249f, 6.565f, 11.613f, 6.917f, 12.61f)
                curveTo(7.12f, 13.185f, 7.347f, 13.6f, 7.565f, 13.858f)
                curveTo(7.776f, 14.105f, 7.922f, 14.144f, 7.992f, 14.147f)
                curveTo(7.995f, 14.147f, 7.997f, 14.148f, 8f, 14.148f)
                curveTo(8.067f, 14.148f, 8.216f, 14.116f, 8.436f, 13.858f)
                curveTo(8.654f, 13.6f, 8.881f, 13.185f, 9.084f, 12.61f)
                curveTo(9.436f, 11.613f, 9.677f, 10.249f, 9.733f, 8.701f)
                horizontalLineTo(6.268f)
                close()
                // Lower right piece, from x 11.134 out to the rim's inner edge at x 14.108.
                moveTo(11.134f, 8.701f)
                curveTo(11.077f, 10.375f, 10.818f, 11.905f, 10.404f, 13.077f)
                curveTo(10.318f, 13.321f, 10.223f, 13.554f, 10.119f, 13.774f)
                curveTo(12.261f, 12.988f, 13.843f, 11.044f, 14.108f, 8.701f)
                horizontalLineTo(11.134f)
                close()
                // Lower left piece, the mirror of the lower right about x = 8: 1.893 + 14.108 and
                // 4.867 + 11.134 both give 16.001.
                moveTo(1.893f, 8.701f)
                curveTo(2.158f, 11.043f, 3.74f, 12.986f, 5.881f, 13.773f)
                curveTo(5.777f, 13.554f, 5.683f, 13.32f, 5.597f, 13.077f)
                curveTo(5.183f, 11.905f, 4.924f, 10.375f, 4.867f, 8.701f)
                horizontalLineTo(1.893f)
                close()
                // The upper pieces start here. All three end at y 7.3, so the equator bar spans y
                // 7.3 to 8.701, 1.401 units. That equals the rim width at the top, 1.851 − 0.451.
                moveTo(8f, 1.851f)
                curveTo(7.933f, 1.851f, 7.784f, 1.885f, 7.565f, 2.142f)
                curveTo(7.347f, 2.4f, 7.12f, 2.815f, 6.917f, 3.39f)
                curveTo(6.565f, 4.387f, 6.324f, 5.752f, 6.268f, 7.3f)
                horizontalLineTo(9.733f)
                curveTo(9.677f, 5.752f, 9.436f, 4.387f, 9.084f, 3.39f)
                curveTo(8.881f, 2.815f, 8.654f, 2.4f, 8.436f, 2.142f)
                curveTo(8.216f, 1.884f, 8.067f, 1.851f, 8f, 1.851f)
                close()
                // Upper right piece, the mirror of the lower right about the equator, from x
                // 11.135 to 14.108.
                moveTo(10.119f, 2.225f)
                curveTo(10.223f, 2.445f, 10.318f, 2.679f, 10.404f, 2.923f)
                curveTo(10.818f, 4.096f, 11.078f, 5.625f, 11.135f, 7.3f)
                horizontalLineTo(14.108f)
                curveTo(13.843f, 4.957f, 12.261f, 3.011f, 10.119f, 2.225f)
                close()
                // Upper left piece, completing the six; it mirrors the upper right about x = 8.
                moveTo(5.881f, 2.226f)
                curveTo(3.739f, 3.013f, 2.158f, 4.957f, 1.893f, 7.3f)
                horizontalLineTo(4.867f)
                curveTo(4.924f, 5.625f, 5.183f, 4.096f, 5.597f, 2.923f)
                curveTo(5.683f, 2.679f, 5.777f, 2.446f, 5.881f, 2.226f)
                close()
            }
        }.build()
    }

    /**
     * Same globe layout as globe16, on a 20-unit viewport but shown at 16.dp. Every coordinate is
     * scaled by 0.8, so its 1.5-unit lines render 1.2 dp wide.
     */
    val globe20: ImageVector by lazy {
        ImageVector.Builder(
            name = "Globe20",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 20f,
            viewportHeight = 20f
        ).apply {
            // Disc centred at (10, 10.001) with radius 8.31. The six inner pieces again run
            // counter-clockwise against the clockwise disc and are cut out.
            path(fill = SolidColor(Color.White)) {
                // Quarter-arc control points sit 4.589 units along the tangents, 0.552 of the 8.31
                // radius, as in globe16.
                moveTo(10f, 1.691f)
                curveTo(14.589f, 1.691f, 18.31f, 5.412f, 18.31f, 10.001f)
                curveTo(18.31f, 14.59f, 14.589f, 18.312f, 10f, 18.312f)
                curveTo(5.41f, 18.311f, 1.69f, 14.59f, 1.69f, 10.001f)
                curveTo(1.69f, 5.412f, 5.41f, 1.692f, 10f, 1.691f)
                close()
                // The lower pieces start at y 10.751 and the upper pieces end at y 9.251, giving a
                // 1.5-unit equator. The rim is also 1.5 units: 3.191 − 1.691 at the top.
                moveTo(3.232f, 10.751f)
                curveTo(3.529f, 13.465f, 5.42f, 15.698f, 7.949f, 16.496f)
                curveTo(7.743f, 16.141f, 7.565f, 15.738f, 7.412f, 15.304f)
                curveTo(6.979f, 14.079f, 6.705f, 12.492f, 6.632f, 10.751f)
                horizontalLineTo(3.232f)
                close()
                moveTo(13.367f, 10.751f)
                curveTo(13.294f, 12.492f, 13.021f, 14.079f, 12.588f, 15.304f)
                curveTo(12.435f, 15.737f, 12.256f, 16.14f, 12.05f, 16.495f)
                curveTo(14.579f, 15.697f, 16.471f, 13.465f, 16.768f, 10.751f)
                horizontalLineTo(13.367f)
                close()
                // The middle lower piece spans x 8.134 to 11.866, while the middle upper piece
                // spans 8.122 to 11.878. The meridian strips are therefore slightly wider below
                // the equator than above.
                moveTo(8.134f, 10.751f)
                curveTo(8.206f, 12.353f, 8.459f, 13.763f, 8.827f, 14.804f)
                curveTo(9.046f, 15.425f, 9.29f, 15.873f, 9.527f, 16.151f)
                curveTo(9.763f, 16.43f, 9.925f, 16.467f, 10f, 16.467f)
                curveTo(10.074f, 16.467f, 10.236f, 16.43f, 10.473f, 16.151f)
                curveTo(10.71f, 15.873f, 10.954f, 15.425f, 11.173f, 14.804f)
                curveTo(11.541f, 13.763f, 11.794f, 12.353f, 11.866f, 10.751f)
                horizontalLineTo(8.134f)
                close()
                // Middle upper piece, rising to a rounded top at (10, 3.191).
                moveTo(10f, 3.191f)
                curveTo(9.925f, 3.192f, 9.763f, 3.23f, 9.527f, 3.508f)
                curveTo(9.29f, 3.786f, 9.046f, 4.235f, 8.827f, 4.855f)
                curveTo(8.433f, 5.97f, 8.17f, 7.508f, 8.122f, 9.251f)
                horizontalLineTo(11.878f)
                curveTo(11.83f, 7.508f, 11.567f, 5.97f, 11.173f, 4.855f)
                curveTo(10.954f, 4.235f, 10.71f, 3.786f, 10.473f, 3.508f)
                curveTo(10.236f, 3.229f, 10.074f, 3.191f, 10f, 3.191f)
                close()
                // Upper right piece, out to the rim's inner edge at x 16.768.
                moveTo(12.27f, 3.58f)
                curveTo(12.386f, 3.824f, 12.492f, 4.084f, 12.588f, 4.355f)
                curveTo(13.049f, 5.66f, 13.33f, 7.376f, 13.378f, 9.251f)
                horizontalLineTo(16.768f)
                curveTo(16.479f, 6.617f, 14.689f, 4.435f, 12.27f, 3.58f)
                close()
                // Upper left piece; 3.232 + 16.768 = 20 confirms it mirrors the upper right about
                // x = 10.
                moveTo(7.729f, 3.58f)
                curveTo(5.311f, 4.435f, 3.521f, 6.617f, 3.232f, 9.251f)
                horizontalLineTo(6.622f)
                curveTo(6.67f, 7.376f, 6.951f, 5.66f, 7.412f, 4.355f)
                curveTo(7.508f, 4.084f, 7.613f, 3.824f, 7.729f, 3.58f)
                close()
            }
        }.build()
    }

    /**
     * Two loops crossing along the diagonals with a dot at their shared centre, 16 units at 16.dp.
     */
    val think: ImageVector by lazy {
        ImageVector.Builder(
            name = "Think",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Dot: a circle of radius 1.23 centred at (8.002, 7.999), drawn as its own path so it
            // fills inside the central hole.
            path(fill = SolidColor(Color.White)) {
                moveTo(8.002f, 6.769f)
                curveTo(8.682f, 6.769f, 9.232f, 7.321f, 9.232f, 8f)
                curveTo(9.232f, 8.679f, 8.682f, 9.229f, 8.002f, 9.229f)
                curveTo(7.323f, 9.229f, 6.772f, 8.679f, 6.772f, 8f)
                curveTo(6.772f, 7.321f, 7.323f, 6.769f, 8.002f, 6.769f)
                close()
            }
            // The outer silhouette of both loops, then five holes: the four loop ends and the
            // central region where the loops overlap. Each hole runs counter-clockwise against the
            // clockwise silhouette, so nonzero filling leaves two bands. The bands are about 1.66
            // units wide where they cross the axes, e.g. 3.897 − 2.235.
            path(fill = SolidColor(Color.White)) {
                // The silhouette has fourfold symmetry about (8, 8). It meets the axes at (8,
                // 2.235), (13.763, 8), (8, 13.763) and (2.236, 8), where the two loops' outer
                // edges meet. It reaches the corners near (14.297, 1.703) and (1.703, 14.297).
                moveTo(9.936f, 1.307f)
                curveTo(11.54f, 0.73f, 13.239f, 0.645f, 14.297f, 1.703f)
                curveTo(15.355f, 2.761f, 15.27f, 4.461f, 14.693f, 6.065f)
                curveTo(14.467f, 6.691f, 14.154f, 7.342f, 13.763f, 8f)
                curveTo(14.154f, 8.658f, 14.467f, 9.309f, 14.693f, 9.935f)
                curveTo(15.27f, 11.539f, 15.355f, 13.239f, 14.297f, 14.297f)
                curveTo(13.239f, 15.355f, 11.54f, 15.269f, 9.936f, 14.692f)
                curveTo(9.31f, 14.467f, 8.658f, 14.153f, 8f, 13.763f)
                curveTo(7.343f, 14.153f, 6.692f, 14.467f, 6.066f, 14.692f)
                curveTo(4.462f, 15.27f, 2.762f, 15.355f, 1.703f, 14.297f)
                curveTo(0.645f, 13.238f, 0.731f, 11.539f, 1.308f, 9.935f)
                curveTo(1.533f, 9.309f, 1.845f, 8.658f, 2.236f, 8f)
                curveTo(1.845f, 7.342f, 1.533f, 6.691f, 1.308f, 6.065f)
                curveTo(0.731f, 4.461f, 0.645f, 2.761f, 1.703f, 1.703f)
                curveTo(2.762f, 0.645f, 4.462f, 0.73f, 6.066f, 1.307f)
                curveTo(6.692f, 1.533f, 7.343f, 1.845f, 8f, 2.235f)
                curveTo(8.658f, 1.845f, 9.31f, 1.533f, 9.936f, 1.307f)
                close()
                // Lower-left loop end: the hole between that loop's inner edge and the corner.
                moveTo(3.11f, 9.307f)
                curveTo(2.914f, 9.685f, 2.753f, 10.055f, 2.625f, 10.409f)
                curveTo(2.091f, 11.893f, 2.243f, 12.858f, 2.693f, 13.307f)
                curveTo(3.143f, 13.757f, 4.107f, 13.909f, 5.591f, 13.375f)
                curveTo(5.945f, 13.247f, 6.314f, 13.084f, 6.693f, 12.889f)
                curveTo(6.041f, 12.402f, 5.395f, 11.845f, 4.775f, 11.225f)
                curveTo(4.154f, 10.605f, 3.596f, 9.959f, 3.11f, 9.307f)
                close()
                // Lower-right loop end; it pairs through (8, 8) with the upper-left end, since
                // 12.889 + 3.11 and 9.307 + 6.692 both give about 16.
                moveTo(12.889f, 9.307f)
                curveTo(12.403f, 9.959f, 11.846f, 10.605f, 11.226f, 11.225f)
                curveTo(10.606f, 11.846f, 9.959f, 12.402f, 9.307f, 12.889f)
                curveTo(9.686f, 13.084f, 10.055f, 13.247f, 10.41f, 13.375f)
                curveTo(11.894f, 13.909f, 12.858f, 13.757f, 13.308f, 13.307f)
                curveTo(13.758f, 12.858f, 13.91f, 11.893f, 13.375f, 10.409f)
                curveTo(13.248f, 10.055f, 13.085f, 9.685f, 12.889f, 9.307f)
                close()
                // Central hole where the loops overlap, a rounded diamond from (3.898, 7.999) to
                // (12.102, 7.999). At its diagonal point (5.765, 5.765) it lies about 3.16 units
                // from the centre, leaving the dot roughly 1.9 units clear.
                moveTo(7.999f, 3.897f)
                curveTo(7.253f, 4.409f, 6.495f, 5.035f, 5.765f, 5.765f)
                curveTo(5.035f, 6.494f, 4.409f, 7.252f, 3.898f, 7.999f)
                curveTo(4.409f, 8.746f, 5.035f, 9.505f, 5.765f, 10.235f)
                curveTo(6.495f, 10.965f, 7.253f, 11.59f, 7.999f, 12.101f)
                curveTo(8.746f, 11.59f, 9.506f, 10.965f, 10.236f, 10.235f)
                curveTo(10.966f, 9.505f, 11.59f, 8.746f, 12.102f, 7.999f)
                curveTo(11.59f, 7.252f, 10.965f, 6.494f, 10.236f, 5.765f)
                curveTo(9.506f, 5.034f, 8.746f, 4.409f, 7.999f, 3.897f)
                close()
                // Upper-left loop end.
                moveTo(5.591f, 2.625f)
                curveTo(4.107f, 2.091f, 3.142f, 2.243f, 2.693f, 2.692f)
                curveTo(2.243f, 3.142f, 2.091f, 4.106f, 2.625f, 5.591f)
                curveTo(2.753f, 5.945f, 2.914f, 6.314f, 3.11f, 6.692f)
                curveTo(3.596f, 6.04f, 4.154f, 5.395f, 4.775f, 4.774f)
                curveTo(5.395f, 4.154f, 6.04f, 3.596f, 6.693f, 3.109f)
                curveTo(6.314f, 2.914f, 5.945f, 2.752f, 5.591f, 2.625f)
                close()
                // Upper-right loop end; it pairs through (8, 8) with the lower-left end, since
                // 13.308 + 2.693 and 2.692 + 13.307 both give about 16.
                moveTo(13.308f, 2.692f)
                curveTo(12.858f, 2.243f, 11.894f, 2.091f, 10.41f, 2.625f)
                curveTo(10.055f, 2.752f, 9.686f, 2.914f, 9.307f, 3.109f)
                curveTo(9.959f, 3.596f, 10.606f, 4.154f, 11.226f, 4.774f)
                curveTo(11.846f, 5.394f, 12.403f, 6.04f, 12.889f, 6.692f)
                curveTo(13.085f, 6.314f, 13.248f, 5.945f, 13.375f, 5.591f)
                curveTo(13.91f, 4.107f, 13.757f, 3.142f, 13.308f, 2.692f)
                close()
            }
        }.build()
    }

    /**
     * Paperclip-like outline drawn as one filled band of constant width, 22 units at 22.dp.
     */
    val paperclip: ImageVector by lazy {
        ImageVector.Builder(
            name = "Paperclip",
            defaultWidth = 22.dp,
            defaultHeight = 22.dp,
            viewportWidth = 22f,
            viewportHeight = 22f
        ).apply {
            // A single closed contour with no holes: it travels along one side of the band from
            // the inner end cap to the outer end cap and returns along the other side.
            path(fill = SolidColor(Color.White)) {
                // Inner end. The cap from (11.722, 6.78) to (13.045, 8.102) steps (1.323, 1.322)
                // across a 45° run, which makes the band √2 × 1.32 ≈ 1.87 units wide.
                moveTo(7.536f, 10.966f)
                lineTo(11.722f, 6.78f)
                lineTo(13.045f, 8.102f)
                lineTo(8.859f, 12.288f)
                // Tight half-turn that keeps the band's inner side 1.87 units from its outer side
                // around the small hook.
                curveTo(8.455f, 12.692f, 8.455f, 13.346f, 8.859f, 13.75f)
                curveTo(9.262f, 14.153f, 9.917f, 14.153f, 10.32f, 13.75f)
                lineTo(15.155f, 8.915f)
                // Upper bend: a pair of curves turns the band through the top hook around (13.03,
                // 6.79).
                curveTo(16.327f, 7.743f, 16.327f, 5.841f, 15.155f, 4.669f)
                curveTo(13.983f, 3.497f, 12.081f, 3.497f, 10.909f, 4.669f)
                lineTo(5.855f, 9.723f)
                // Lower bend: this pair swings the inner edge of the band around the big lower
                // hook.
                curveTo(3.913f, 11.665f, 3.914f, 14.812f, 5.855f, 16.753f)
                curveTo(7.797f, 18.694f, 10.943f, 18.694f, 12.885f, 16.753f)
                // Outer end cap, (18.149, 11.489) to (19.471, 12.812), the same (1.32, 1.32) step
                // and 1.87 width.
                lineTo(18.149f, 11.489f)
                lineTo(19.471f, 12.812f)
                lineTo(14.207f, 18.076f)
                // Return side: these curves trace the outer edge of the lower hook, 1.87 units
                // outside the pair above.
                curveTo(11.536f, 20.747f, 7.204f, 20.747f, 4.533f, 18.076f)
                curveTo(1.861f, 15.404f, 1.861f, 11.073f, 4.533f, 8.402f)
                lineTo(9.587f, 3.347f)
                curveTo(11.49f, 1.445f, 14.574f, 1.445f, 16.477f, 3.347f)
                curveTo(18.379f, 5.25f, 18.38f, 8.335f, 16.477f, 10.238f)
                lineTo(11.643f, 15.072f)
                // The closing curves round the inner end, bringing the contour back to its start
                // at (7.536, 10.966).
                curveTo(10.509f, 16.206f, 8.67f, 16.206f, 7.536f, 15.072f)
                curveTo(6.402f, 13.938f, 6.402f, 12.1f, 7.536f, 10.966f)
                close()
            }
        }.build()
    }

    /**
     * Two horizontal bars, the upper one wider and the lower one shorter, 24 units at 24.dp.
     */
    val menu: ImageVector by lazy {
        ImageVector.Builder(
            name = "Menu",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Each bar is a rectangle 1.801 units tall: the lower spans x 3.074 to 13.19 at y
            // 16.157 to 17.958, the upper spans x 3.074 to 20.927 at y 6.042 to 7.843. They do not
            // overlap, so both fill whatever their direction.
            path(fill = SolidColor(Color.White)) {
                moveTo(13.19f, 17.958f)
                horizontalLineTo(3.074f)
                verticalLineTo(16.157f)
                horizontalLineTo(13.19f)
                verticalLineTo(17.958f)
                close()
                moveTo(20.927f, 7.843f)
                horizontalLineTo(3.074f)
                verticalLineTo(6.042f)
                horizontalLineTo(20.927f)
                verticalLineTo(7.843f)
                close()
            }
        }.build()
    }

    /**
     * Plus sign inside a circle, drawn with strokes rather than fills on a 26-unit viewport at
     * 26.dp.
     */
    val plusCircle: ImageVector by lazy {
        ImageVector.Builder(
            name = "PlusCircle",
            defaultWidth = 26.dp,
            defaultHeight = 26.dp,
            viewportWidth = 26f,
            viewportHeight = 26f
        ).apply {
            // The transparent fill means only the 1.75-unit stroke shows. This horizontal arm runs
            // from x 7.727 to 18.277 at y 13, a 10.55 length centred on x 13.002.
            path(
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f
            ) {
                moveTo(7.727f, 13f)
                horizontalLineTo(18.277f)
            }
            // Vertical arm at x 12.996 from y 18.273 up to 7.723, the same 10.55 length, centred
            // on y 12.998. Both arms therefore cross at the circle's centre.
            path(
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f
            ) {
                moveTo(12.996f, 18.273f)
                lineTo(12.996f, 7.723f)
            }
            // Circle outline with a slightly thinner 1.7 stroke.
            path(
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f
            ) {
                // Starts at the centre (13.001, 12.999); the relative move then steps left by the
                // radius to the leftmost point (1.67, 12.999).
                moveTo(13.001f, 12.999f)
                moveToRelative(-11.331f, 0f)
                // Two half arcs of radius 11.331 are used because an arc whose end equals its
                // start draws nothing. The first goes right by 22.662 to (24.332, 12.999) and the
                // second comes back. With the 0.85 half-stroke the ring spans about 0.82 to 25.18,
                // inside the 26-unit viewport.
                arcToRelative(11.331f, 11.331f, 0f, true, true, 22.662f, 0f)
                arcToRelative(11.331f, 11.331f, 0f, true, true, -22.662f, 0f)
            }
        }.build()
    }

    /**
     * Speaker with two sound waves, 24 units at 24.dp; the speaker is hollow and the waves are
     * solid bands.
     */
    val voice: ImageVector by lazy {
        ImageVector.Builder(
            name = "Voice",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // One path with four subpaths. The speaker's outer contour runs clockwise and its
            // inner contour counter-clockwise, so nonzero filling cuts the inner one out; the two
            // wave bands follow.
            path(fill = SolidColor(Color.White)) {
                // Speaker outer contour: a box on the left, from x 1.958 to about 6.4, flaring to
                // the tall right edge at x 13.716. The short lines and curves round each corner.
                moveTo(12.441f, 2.426f)
                lineTo(12.617f, 2.457f)
                lineTo(12.771f, 2.503f)
                curveTo(12.87f, 2.54f, 12.966f, 2.588f, 13.056f, 2.646f)
                lineTo(13.186f, 2.741f)
                lineTo(13.315f, 2.864f)
                curveTo(13.588f, 3.161f, 13.657f, 3.527f, 13.685f, 3.756f)
                curveTo(13.717f, 4.032f, 13.716f, 4.38f, 13.716f, 4.733f)
                verticalLineTo(19.397f)
                curveTo(13.716f, 19.728f, 13.717f, 20.06f, 13.686f, 20.325f)
                curveTo(13.654f, 20.583f, 13.571f, 21.003f, 13.21f, 21.311f)
                curveTo(13.051f, 21.447f, 12.865f, 21.546f, 12.664f, 21.603f)
                curveTo(12.207f, 21.732f, 11.811f, 21.57f, 11.579f, 21.453f)
                curveTo(11.341f, 21.332f, 11.066f, 21.146f, 10.79f, 20.962f)
                // Lower flare edge from the box corner at (5.62, 17.516) up toward the rounded
                // bottom of the right edge.
                lineTo(5.62f, 17.516f)
                horizontalLineTo(4.658f)
                curveTo(4.303f, 17.516f, 3.965f, 17.517f, 3.685f, 17.487f)
                curveTo(3.388f, 17.455f, 3.051f, 17.378f, 2.741f, 17.153f)
                curveTo(2.58f, 17.036f, 2.438f, 16.894f, 2.321f, 16.733f)
                curveTo(2.096f, 16.423f, 2.02f, 16.086f, 1.987f, 15.79f)
                curveTo(1.957f, 15.51f, 1.958f, 15.171f, 1.958f, 14.816f)
                verticalLineTo(9.185f)
                curveTo(1.958f, 8.83f, 1.957f, 8.491f, 1.987f, 8.212f)
                curveTo(2.019f, 7.915f, 2.096f, 7.578f, 2.321f, 7.268f)
                lineTo(2.414f, 7.151f)
                curveTo(2.511f, 7.038f, 2.62f, 6.935f, 2.741f, 6.847f)
                lineTo(2.859f, 6.77f)
                curveTo(3.136f, 6.604f, 3.425f, 6.542f, 3.685f, 6.514f)
                curveTo(3.965f, 6.484f, 4.303f, 6.485f, 4.658f, 6.485f)
                horizontalLineTo(6.361f)
                // Upper flare edge from (6.361, 6.485) to the rounded top of the right edge.
                lineTo(10.705f, 3.227f)
                curveTo(10.987f, 3.015f, 11.265f, 2.805f, 11.505f, 2.667f)
                curveTo(11.705f, 2.551f, 12.039f, 2.386f, 12.441f, 2.426f)
                close()
                // Inner contour of the speaker. Its walls are 1.8 units thick: 1.958 to 3.759 on
                // the left and 11.916 to 13.716 on the right.
                moveTo(11.785f, 4.668f)
                lineTo(7.202f, 8.105f)
                lineTo(6.962f, 8.285f)
                horizontalLineTo(4.658f)
                curveTo(4.263f, 8.285f, 4.039f, 8.286f, 3.879f, 8.303f)
                curveTo(3.837f, 8.308f, 3.809f, 8.314f, 3.791f, 8.318f)
                curveTo(3.787f, 8.336f, 3.782f, 8.364f, 3.777f, 8.405f)
                curveTo(3.76f, 8.565f, 3.759f, 8.79f, 3.759f, 9.185f)
                verticalLineTo(14.816f)
                curveTo(3.759f, 15.211f, 3.76f, 15.435f, 3.777f, 15.595f)
                curveTo(3.782f, 15.636f, 3.787f, 15.664f, 3.791f, 15.682f)
                curveTo(3.809f, 15.686f, 3.837f, 15.693f, 3.879f, 15.698f)
                curveTo(4.039f, 15.715f, 4.263f, 15.716f, 4.658f, 15.716f)
                horizontalLineTo(6.165f)
                lineTo(6.392f, 15.867f)
                lineTo(11.789f, 19.465f)
                curveTo(11.833f, 19.495f, 11.875f, 19.521f, 11.914f, 19.547f)
                curveTo(11.914f, 19.5f, 11.916f, 19.45f, 11.916f, 19.397f)
                verticalLineTo(4.733f)
                curveTo(11.916f, 4.676f, 11.914f, 4.622f, 11.914f, 4.571f)
                curveTo(11.873f, 4.601f, 11.831f, 4.634f, 11.785f, 4.668f)
                close()
                // Outer wave from (19.144, 5.002) to (19.144, 18.998), bowing right toward control
                // x 23.008. It returns along a parallel curve offset (−1.274, 1.273), a band about
                // 1.8 wide.
                moveTo(19.144f, 5.002f)
                curveTo(23.008f, 8.866f, 23.008f, 15.133f, 19.144f, 18.998f)
                lineTo(17.87f, 17.724f)
                curveTo(21.032f, 14.562f, 21.032f, 9.437f, 17.87f, 6.275f)
                lineTo(19.144f, 5.002f)
                close()
                // Inner wave, built the same way nearer the speaker: (16.207, 7.938) to (16.207,
                // 16.062), with its inner edge starting at (14.934, 9.212).
                moveTo(16.207f, 7.938f)
                curveTo(18.45f, 10.181f, 18.45f, 13.819f, 16.207f, 16.062f)
                lineTo(14.934f, 14.789f)
                curveTo(16.474f, 13.248f, 16.474f, 10.752f, 14.934f, 9.212f)
                lineTo(16.207f, 7.938f)
                close()
            }
        }.build()
    }

    /**
     * Muted form of voice: the same speaker and waves crossed by a diagonal slash. Every part near
     * the slash is trimmed back to leave a gap on its upper side.
     */
    val soundOff: ImageVector by lazy {
        ImageVector.Builder(
            name = "SoundOff",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // EvenOdd fill cuts out the speaker's inner contour whatever its direction. This path
            // joins the slash band with the speaker's lower body, whose coordinates match voice's.
            path(fill = SolidColor(Color.White), pathFillType = PathFillType.EvenOdd) {
                // Slash band from (1.602, 4.639)/(2.873, 3.365) at the top left to (18.753,
                // 21.749)/(20.024, 20.475) at the bottom right. The end steps (1.271, −1.274), so
                // the band is about 1.8 units wide.
                moveTo(20.024f, 20.475f)
                lineTo(18.753f, 21.749f)
                // The contour leaves the slash here to trace the speaker's lower right. It rejoins
                // the slash at (3.506, 6.538) near the top left.
                lineTo(13.716f, 16.724f)
                verticalLineTo(20.895f)
                curveTo(13.716f, 20.936f, 13.717f, 21.05f, 13.705f, 21.153f)
                curveTo(13.693f, 21.249f, 13.649f, 21.562f, 13.366f, 21.804f)
                curveTo(13.257f, 21.898f, 13.127f, 21.967f, 12.988f, 22.006f)
                curveTo(12.63f, 22.107f, 12.344f, 21.971f, 12.258f, 21.927f)
                curveTo(12.165f, 21.88f, 12.071f, 21.816f, 12.037f, 21.793f)
                lineTo(5.619f, 17.515f)
                horizontalLineTo(4.658f)
                curveTo(4.303f, 17.515f, 3.965f, 17.516f, 3.685f, 17.486f)
                curveTo(3.388f, 17.453f, 3.051f, 17.378f, 2.741f, 17.153f)
                curveTo(2.58f, 17.035f, 2.438f, 16.893f, 2.321f, 16.732f)
                curveTo(2.096f, 16.421f, 2.019f, 16.085f, 1.987f, 15.788f)
                curveTo(1.957f, 15.508f, 1.958f, 15.169f, 1.958f, 14.815f)
                verticalLineTo(9.184f)
                curveTo(1.958f, 8.829f, 1.957f, 8.49f, 1.987f, 8.21f)
                curveTo(2.02f, 7.913f, 2.096f, 7.577f, 2.321f, 7.267f)
                curveTo(2.438f, 7.106f, 2.58f, 6.964f, 2.741f, 6.847f)
                lineTo(2.859f, 6.769f)
                curveTo(3.073f, 6.64f, 3.296f, 6.575f, 3.506f, 6.538f)
                lineTo(1.602f, 4.639f)
                lineTo(2.873f, 3.365f)
                lineTo(20.024f, 20.475f)
                close()
                // Speaker's inner contour. Its diagonal edge from (11.916, 14.928) to (5.256,
                // 8.284) lies on the slash's lower edge line, so the hollow ends exactly at the
                // slash.
                moveTo(4.658f, 8.284f)
                curveTo(4.264f, 8.284f, 4.039f, 8.286f, 3.879f, 8.303f)
                curveTo(3.837f, 8.307f, 3.809f, 8.313f, 3.791f, 8.317f)
                curveTo(3.787f, 8.334f, 3.782f, 8.363f, 3.777f, 8.405f)
                curveTo(3.76f, 8.565f, 3.759f, 8.789f, 3.759f, 9.184f)
                verticalLineTo(14.815f)
                curveTo(3.759f, 15.209f, 3.76f, 15.434f, 3.777f, 15.595f)
                curveTo(3.782f, 15.636f, 3.787f, 15.664f, 3.791f, 15.682f)
                curveTo(3.809f, 15.686f, 3.837f, 15.692f, 3.879f, 15.696f)
                curveTo(4.039f, 15.714f, 4.263f, 15.715f, 4.658f, 15.715f)
                horizontalLineTo(6.165f)
                lineTo(6.392f, 15.866f)
                lineTo(11.916f, 19.549f)
                verticalLineTo(14.928f)
                lineTo(5.256f, 8.284f)
                horizontalLineTo(4.658f)
                close()
            }
            // The outer wave starts where voice's does but ends at (20.28, 17.632) rather than
            // (19.144, 18.998). That end lies about 2.2 units from the slash's upper edge.
            path(fill = SolidColor(Color.White)) {
                moveTo(19.144f, 5.002f)
                curveTo(22.581f, 8.44f, 22.958f, 13.775f, 20.28f, 17.632f)
                lineTo(18.982f, 16.333f)
                curveTo(20.971f, 13.203f, 20.602f, 9.006f, 17.87f, 6.275f)
                lineTo(19.144f, 5.002f)
                close()
            }
            // The inner wave likewise ends early, at (17.261, 14.613) and (15.889, 13.24), also
            // about 2.2 units clear of the slash.
            path(fill = SolidColor(Color.White)) {
                moveTo(16.207f, 7.938f)
                curveTo(18.013f, 9.744f, 18.364f, 12.454f, 17.261f, 14.613f)
                lineTo(15.889f, 13.24f)
                curveTo(16.341f, 11.869f, 16.024f, 10.3f, 14.935f, 9.21f)
                lineTo(16.207f, 7.938f)
                close()
            }
            // Speaker's upper right part as a separate path. It stops at (13.716, 11.067),
            // (11.916, 9.267), (9.23, 6.581) and (7.945, 5.296), each about 2.2 units above the
            // slash, which forms the gap.
            path(fill = SolidColor(Color.White)) {
                moveTo(12.818f, 1.974f)
                lineTo(12.956f, 1.997f)
                lineTo(13.061f, 2.03f)
                curveTo(13.131f, 2.055f, 13.197f, 2.089f, 13.259f, 2.129f)
                lineTo(13.349f, 2.194f)
                lineTo(13.45f, 2.289f)
                curveTo(13.66f, 2.518f, 13.695f, 2.78f, 13.705f, 2.862f)
                curveTo(13.718f, 2.966f, 13.716f, 3.083f, 13.716f, 3.128f)
                verticalLineTo(11.067f)
                lineTo(11.916f, 9.267f)
                verticalLineTo(4.568f)
                lineTo(9.23f, 6.581f)
                lineTo(7.945f, 5.296f)
                lineTo(11.988f, 2.264f)
                curveTo(12.025f, 2.237f, 12.117f, 2.166f, 12.208f, 2.114f)
                curveTo(12.278f, 2.073f, 12.509f, 1.943f, 12.818f, 1.974f)
                close()
            }
        }.build()
    }

    /**
     * Upward arrow: a vertical shaft and a rounded chevron head, 16 units at 16.dp.
     */
    val send: ImageVector by lazy {
        ImageVector.Builder(
            name = "Send",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Shaft from x 6.932 to 9.065, 2.133 wide, running from y 2.32 down to 14.628. It is
            // its own path, so where it overlaps the head both areas simply stay filled.
            path(fill = SolidColor(Color.White)) {
                moveTo(9.065f, 2.32f)
                verticalLineTo(14.628f)
                horizontalLineTo(6.932f)
                verticalLineTo(2.32f)
                horizontalLineTo(9.065f)
                close()
            }
            // Head: apex rounded near (8, 1.38), with arms ending at (1.344, 7.22) and (14.655,
            // 7.22). Each arm's end cap steps (1.508, 1.509), about 2.133 across, matching the
            // shaft.
            path(fill = SolidColor(Color.White)) {
                moveTo(8.153f, 1.381f)
                lineTo(8.306f, 1.399f)
                lineTo(8.451f, 1.429f)
                curveTo(8.781f, 1.511f, 9.037f, 1.68f, 9.234f, 1.838f)
                curveTo(9.442f, 2.007f, 9.667f, 2.232f, 9.885f, 2.45f)
                lineTo(14.655f, 7.22f)
                lineTo(13.147f, 8.729f)
                // Inner arm edge back up to the inner apex at (7.999, 3.593), about 2.2 below the
                // outer top, where both inner edges meet with a small rounding.
                lineTo(8.377f, 3.959f)
                curveTo(8.257f, 3.839f, 8.161f, 3.745f, 8.078f, 3.665f)
                curveTo(8.049f, 3.637f, 8.022f, 3.614f, 7.999f, 3.593f)
                curveTo(7.976f, 3.614f, 7.949f, 3.637f, 7.92f, 3.665f)
                curveTo(7.837f, 3.745f, 7.742f, 3.839f, 7.622f, 3.959f)
                lineTo(2.852f, 8.729f)
                lineTo(1.344f, 7.22f)
                lineTo(6.114f, 2.45f)
                curveTo(6.333f, 2.232f, 6.557f, 2.007f, 6.766f, 1.838f)
                curveTo(6.99f, 1.658f, 7.292f, 1.463f, 7.694f, 1.399f)
                lineTo(7.846f, 1.381f)
                curveTo(7.948f, 1.373f, 8.051f, 1.373f, 8.153f, 1.381f)
                close()
            }
        }.build()
    }

    /**
     * Camera body with a raised top section and a round lens, 22 units at 22.dp.
     */
    val camera: ImageVector by lazy {
        ImageVector.Builder(
            name = "Camera",
            defaultWidth = 22.dp,
            defaultHeight = 22.dp,
            viewportWidth = 22f,
            viewportHeight = 22f
        ).apply {
            // Body: the inner contour comes first and runs counter-clockwise, then the outer
            // contour runs clockwise. Nonzero filling leaves a wall 1.87 units thick, e.g. x
            // 18.865 against 20.735 and y 17.959 against 19.83.
            path(fill = SolidColor(Color.White)) {
                // The inner edge starts on the right side at (18.865, 9.218). The curves between y
                // 4 and 6.3 follow the raised section, spanning about x 6.27 to 15.73.
                moveTo(18.865f, 9.218f)
                curveTo(18.865f, 8.67f, 18.863f, 8.487f, 18.844f, 8.347f)
                curveTo(18.702f, 7.29f, 17.87f, 6.458f, 16.813f, 6.317f)
                curveTo(16.453f, 6.269f, 16.087f, 6.315f, 15.727f, 6.291f)
                curveTo(15.274f, 6.261f, 14.844f, 6.079f, 14.506f, 5.777f)
                curveTo(14.22f, 5.521f, 13.964f, 5.227f, 13.696f, 4.953f)
                curveTo(13.397f, 4.646f, 13.094f, 4.244f, 12.669f, 4.104f)
                curveTo(12.509f, 4.051f, 12.322f, 4.04f, 11.531f, 4.04f)
                horizontalLineTo(10.469f)
                curveTo(9.678f, 4.04f, 9.491f, 4.051f, 9.331f, 4.104f)
                curveTo(8.906f, 4.244f, 8.603f, 4.646f, 8.304f, 4.953f)
                curveTo(8.036f, 5.227f, 7.78f, 5.521f, 7.494f, 5.777f)
                curveTo(7.156f, 6.079f, 6.726f, 6.261f, 6.273f, 6.291f)
                curveTo(5.912f, 6.315f, 5.547f, 6.269f, 5.187f, 6.317f)
                curveTo(4.13f, 6.458f, 3.297f, 7.29f, 3.156f, 8.347f)
                curveTo(3.137f, 8.487f, 3.135f, 8.67f, 3.135f, 9.218f)
                // Left inner side at x 3.135, running down to the rounded bottom corners.
                verticalLineTo(12.955f)
                curveTo(3.135f, 14.213f, 3.137f, 15.081f, 3.209f, 15.746f)
                curveTo(3.279f, 16.394f, 3.407f, 16.737f, 3.587f, 16.985f)
                curveTo(3.733f, 17.186f, 3.909f, 17.362f, 4.11f, 17.508f)
                curveTo(4.358f, 17.688f, 4.701f, 17.816f, 5.349f, 17.886f)
                curveTo(6.014f, 17.958f, 6.882f, 17.959f, 8.14f, 17.959f)
                horizontalLineTo(13.86f)
                curveTo(15.118f, 17.959f, 15.986f, 17.958f, 16.652f, 17.886f)
                curveTo(17.299f, 17.816f, 17.642f, 17.688f, 17.89f, 17.508f)
                curveTo(18.091f, 17.362f, 18.267f, 17.186f, 18.413f, 16.985f)
                curveTo(18.593f, 16.737f, 18.721f, 16.394f, 18.791f, 15.746f)
                curveTo(18.863f, 15.081f, 18.865f, 14.213f, 18.865f, 12.955f)
                verticalLineTo(9.218f)
                close()
                // The outer edge starts on the right side at (20.735, 12.955). Its top rises to y
                // 2.17 between x 9.989 and 12.011 to form the raised section.
                moveTo(20.735f, 12.955f)
                curveTo(20.735f, 14.171f, 20.736f, 15.159f, 20.651f, 15.948f)
                curveTo(20.563f, 16.755f, 20.376f, 17.464f, 19.926f, 18.084f)
                curveTo(19.664f, 18.443f, 19.348f, 18.76f, 18.989f, 19.021f)
                curveTo(18.369f, 19.471f, 17.66f, 19.658f, 16.853f, 19.746f)
                curveTo(16.064f, 19.831f, 15.076f, 19.83f, 13.86f, 19.83f)
                horizontalLineTo(8.14f)
                curveTo(6.924f, 19.83f, 5.936f, 19.831f, 5.147f, 19.746f)
                curveTo(4.34f, 19.658f, 3.631f, 19.471f, 3.011f, 19.021f)
                curveTo(2.652f, 18.76f, 2.335f, 18.443f, 2.074f, 18.084f)
                curveTo(1.624f, 17.464f, 1.437f, 16.755f, 1.349f, 15.948f)
                curveTo(1.264f, 15.159f, 1.265f, 14.171f, 1.265f, 12.955f)
                verticalLineTo(9.218f)
                curveTo(1.265f, 8.73f, 1.263f, 8.395f, 1.302f, 8.1f)
                curveTo(1.555f, 6.206f, 3.045f, 4.716f, 4.939f, 4.463f)
                curveTo(5.234f, 4.423f, 5.57f, 4.425f, 6.058f, 4.425f)
                curveTo(6.17f, 4.425f, 6.228f, 4.403f, 6.309f, 4.32f)
                lineTo(6.965f, 3.647f)
                curveTo(7.433f, 3.168f, 7.804f, 2.771f, 8.283f, 2.523f)
                curveTo(8.431f, 2.446f, 8.586f, 2.381f, 8.744f, 2.328f)
                curveTo(9.128f, 2.201f, 9.53f, 2.175f, 9.989f, 2.17f)
                horizontalLineTo(12.011f)
                curveTo(12.47f, 2.175f, 12.872f, 2.201f, 13.256f, 2.328f)
                curveTo(13.414f, 2.381f, 13.569f, 2.446f, 13.717f, 2.523f)
                curveTo(14.196f, 2.771f, 14.567f, 3.168f, 15.035f, 3.647f)
                lineTo(15.691f, 4.32f)
                curveTo(15.768f, 4.398f, 15.828f, 4.425f, 15.943f, 4.425f)
                curveTo(16.43f, 4.425f, 16.766f, 4.423f, 17.061f, 4.463f)
                curveTo(18.955f, 4.716f, 20.445f, 6.206f, 20.698f, 8.1f)
                curveTo(20.737f, 8.395f, 20.735f, 8.73f, 20.735f, 9.218f)
                verticalLineTo(12.955f)
                close()
            }
            // Lens ring centred at (11, 11.8): an inner circle of radius 2.365 runs
            // counter-clockwise, then an outer circle of radius 4.235 runs clockwise. The result
            // is a 1.87-unit ring matching the body wall.
            path(fill = SolidColor(Color.White)) {
                moveTo(13.365f, 11.8f)
                curveTo(13.365f, 10.494f, 12.306f, 9.435f, 11f, 9.435f)
                curveTo(9.694f, 9.435f, 8.635f, 10.494f, 8.635f, 11.8f)
                curveTo(8.635f, 13.106f, 9.694f, 14.165f, 11f, 14.165f)
                curveTo(12.306f, 14.165f, 13.365f, 13.106f, 13.365f, 11.8f)
                close()
                moveTo(15.235f, 11.8f)
                curveTo(15.235f, 14.139f, 13.339f, 16.035f, 11f, 16.035f)
                curveTo(8.661f, 16.035f, 6.765f, 14.139f, 6.765f, 11.8f)
                curveTo(6.765f, 9.461f, 8.661f, 7.565f, 11f, 7.565f)
                curveTo(13.339f, 7.565f, 15.235f, 9.461f, 15.235f, 11.8f)
                close()
            }
        }.build()
    }

    /**
     * Picture frame with a sun ring and a hill line, 20 units at 20.dp. Both paths use EvenOdd, so
     * their inner contours are holes whatever their direction.
     */
    val album: ImageVector by lazy {
        ImageVector.Builder(
            name = "Album",
            defaultWidth = 20.dp,
            defaultHeight = 20.dp,
            viewportWidth = 20f,
            viewportHeight = 20f
        ).apply {
            // Sun: ring centred at (13, 8) with outer radius 2.85 and inner radius 1.15, so 1.7
            // units wide.
            path(fill = SolidColor(Color.White), pathFillType = PathFillType.EvenOdd) {
                moveTo(13.0f, 5.15f)
                curveTo(14.574f, 5.15f, 15.850f, 6.426f, 15.850f, 8.0f)
                curveTo(15.850f, 9.574f, 14.574f, 10.850f, 13.0f, 10.850f)
                curveTo(11.426f, 10.850f, 10.150f, 9.574f, 10.150f, 8.0f)
                curveTo(10.150f, 6.426f, 11.426f, 5.150f, 13.0f, 5.150f)
                close()
                moveTo(13.0f, 6.850f)
                curveTo(12.365f, 6.850f, 11.850f, 7.365f, 11.850f, 8.0f)
                curveTo(11.850f, 8.635f, 12.365f, 9.150f, 13.0f, 9.150f)
                curveTo(13.635f, 9.150f, 14.150f, 8.635f, 14.150f, 8.0f)
                curveTo(14.150f, 7.365f, 13.635f, 6.850f, 13.0f, 6.850f)
                close()
            }
            // Frame and hill: an outer rounded rectangle from 1.15 to 18.85 on both axes, then two
            // inner holes. The frame is 1.7 thick (2.85 − 1.15), and the strip left between the
            // holes is the hill line.
            path(fill = SolidColor(Color.White), pathFillType = PathFillType.EvenOdd) {
                moveTo(12.6f, 2.15f)
                curveTo(13.706f, 2.15f, 14.604f, 2.149f, 15.321f, 2.227f)
                curveTo(16.055f, 2.306f, 16.699f, 2.476f, 17.263f, 2.886f)
                curveTo(17.590f, 3.123f, 17.877f, 3.410f, 18.114f, 3.737f)
                curveTo(18.524f, 4.301f, 18.694f, 4.945f, 18.773f, 5.679f)
                curveTo(18.851f, 6.396f, 18.850f, 7.294f, 18.850f, 8.400f)
                verticalLineTo(11.600f)
                curveTo(18.850f, 12.706f, 18.851f, 13.604f, 18.773f, 14.321f)
                curveTo(18.694f, 15.055f, 18.524f, 15.699f, 18.114f, 16.263f)
                curveTo(17.877f, 16.590f, 17.590f, 16.877f, 17.263f, 17.114f)
                curveTo(16.699f, 17.524f, 16.055f, 17.694f, 15.321f, 17.773f)
                curveTo(14.604f, 17.851f, 13.706f, 17.850f, 12.600f, 17.850f)
                horizontalLineTo(7.400f)
                curveTo(6.294f, 17.850f, 5.396f, 17.851f, 4.679f, 17.773f)
                curveTo(3.945f, 17.694f, 3.301f, 17.524f, 2.737f, 17.114f)
                curveTo(2.410f, 16.877f, 2.123f, 16.590f, 1.886f, 16.263f)
                curveTo(1.476f, 15.699f, 1.306f, 15.055f, 1.227f, 14.321f)
                curveTo(1.149f, 13.604f, 1.150f, 12.706f, 1.150f, 11.600f)
                verticalLineTo(8.400f)
                curveTo(1.150f, 7.294f, 1.149f, 6.396f, 1.227f, 5.679f)
                curveTo(1.306f, 4.945f, 1.476f, 4.301f, 1.886f, 3.737f)
                curveTo(2.123f, 3.410f, 2.410f, 3.123f, 2.737f, 2.886f)
                curveTo(3.301f, 2.476f, 3.945f, 2.306f, 4.679f, 2.227f)
                curveTo(5.396f, 2.149f, 6.294f, 2.150f, 7.400f, 2.150f)
                horizontalLineTo(12.600f)
                close()
                // Lower-left hole under the hill, reaching along the frame's inner bottom edge at
                // y 16.15 as far as x 11.949.
                moveTo(5.563f, 10.816f)
                curveTo(5.310f, 10.835f, 5.025f, 10.929f, 4.580f, 11.197f)
                curveTo(4.138f, 11.464f, 3.610f, 11.856f, 2.854f, 12.423f)
                curveTo(2.858f, 13.141f, 2.869f, 13.690f, 2.917f, 14.138f)
                curveTo(2.981f, 14.726f, 3.097f, 15.038f, 3.261f, 15.264f)
                curveTo(3.393f, 15.446f, 3.554f, 15.607f, 3.736f, 15.739f)
                curveTo(3.962f, 15.903f, 4.274f, 16.019f, 4.862f, 16.083f)
                curveTo(5.467f, 16.149f, 6.257f, 16.150f, 7.400f, 16.150f)
                horizontalLineTo(11.949f)
                lineTo(8.711f, 12.913f)
                curveTo(8.0f, 12.203f, 7.511f, 11.715f, 7.096f, 11.376f)
                curveTo(6.693f, 11.047f, 6.424f, 10.914f, 6.175f, 10.860f)
                curveTo(5.974f, 10.817f, 5.768f, 10.802f, 5.563f, 10.816f)
                close()
                // Main hole: the frame's inside from y 3.85. Its lower-left edge climbs from
                // (2.85, 10.311) to near (5.441, 9.121), then falls to (14.333, 16.132). Near x
                // 5.5 the band between it and the lower-left hole is about 1.7 high.
                moveTo(7.4f, 3.850f)
                curveTo(6.257f, 3.850f, 5.467f, 3.852f, 4.862f, 3.917f)
                curveTo(4.274f, 3.981f, 3.962f, 4.097f, 3.736f, 4.261f)
                curveTo(3.554f, 4.393f, 3.393f, 4.554f, 3.261f, 4.736f)
                curveTo(3.097f, 4.962f, 2.981f, 5.274f, 2.917f, 5.862f)
                curveTo(2.852f, 6.467f, 2.850f, 7.257f, 2.850f, 8.400f)
                verticalLineTo(10.311f)
                curveTo(3.157f, 10.090f, 3.439f, 9.899f, 3.702f, 9.740f)
                curveTo(4.266f, 9.4f, 4.816f, 9.166f, 5.441f, 9.121f)
                curveTo(5.808f, 9.095f, 6.176f, 9.121f, 6.535f, 9.199f)
                curveTo(7.148f, 9.332f, 7.659f, 9.642f, 8.170f, 10.059f)
                curveTo(8.668f, 10.465f, 9.227f, 11.025f, 9.913f, 11.711f)
                lineTo(14.333f, 16.132f)
                curveTo(14.636f, 16.122f, 14.901f, 16.109f, 15.138f, 16.083f)
                curveTo(15.726f, 16.019f, 16.038f, 15.903f, 16.264f, 15.739f)
                curveTo(16.446f, 15.607f, 16.607f, 15.446f, 16.739f, 15.264f)
                curveTo(16.903f, 15.038f, 17.019f, 14.726f, 17.083f, 14.138f)
                curveTo(17.149f, 13.533f, 17.150f, 12.743f, 17.150f, 11.600f)
                verticalLineTo(8.400f)
                curveTo(17.150f, 7.257f, 17.149f, 6.467f, 17.083f, 5.862f)
                curveTo(17.019f, 5.274f, 16.903f, 4.962f, 16.739f, 4.736f)
                curveTo(16.607f, 4.554f, 16.446f, 4.393f, 16.264f, 4.261f)
                curveTo(16.038f, 4.097f, 15.726f, 3.981f, 15.138f, 3.917f)
                curveTo(14.533f, 3.852f, 13.743f, 3.850f, 12.600f, 3.850f)
                horizontalLineTo(7.4f)
                close()
            }
        }.build()
    }

    /**
     * Magnifying glass, 18 units at 18.dp.
     */
    val searchWeb: ImageVector by lazy {
        ImageVector.Builder(
            name = "SearchWeb",
            defaultWidth = 18.dp,
            defaultHeight = 18.dp,
            viewportWidth = 18f,
            viewportHeight = 18f
        ).apply {
            // Lens ring centred at (7.509, 7.541): an inner circle of radius 5.708 runs
            // counter-clockwise, then an outer circle of radius 7.17 runs clockwise. Nonzero
            // filling leaves a ring 1.462 units wide.
            path(fill = SolidColor(Color.White)) {
                moveTo(13.217f, 7.541f)
                curveTo(13.217f, 4.389f, 10.661f, 1.833f, 7.509f, 1.833f)
                curveTo(4.357f, 1.833f, 1.802f, 4.389f, 1.802f, 7.541f)
                curveTo(1.802f, 10.693f, 4.357f, 13.248f, 7.509f, 13.248f)
                curveTo(10.661f, 13.248f, 13.216f, 10.693f, 13.217f, 7.541f)
                close()
                moveTo(14.679f, 7.541f)
                curveTo(14.679f, 11.5f, 11.469f, 14.71f, 7.509f, 14.71f)
                curveTo(3.549f, 14.71f, 0.339f, 11.5f, 0.338f, 7.541f)
                curveTo(0.338f, 3.581f, 3.549f, 0.37f, 7.509f, 0.37f)
                curveTo(11.469f, 0.37f, 14.679f, 3.581f, 14.679f, 7.541f)
                close()
            }
            // Handle: a separate bar about 1.463 units wide, running from (12.822,
            // 13.825)/(13.857, 12.791) to (17.662, 16.595)/(16.627, 17.63). The midpoint of its
            // inner end is about 8.2 from the ring centre, leaving a gap of about 1 unit beyond
            // the 7.17 radius.
            path(fill = SolidColor(Color.White)) {
                moveTo(17.662f, 16.595f)
                lineTo(16.627f, 17.63f)
                lineTo(12.822f, 13.825f)
                lineTo(13.857f, 12.791f)
                lineTo(17.662f, 16.595f)
                close()
            }
        }.build()
    }
}
