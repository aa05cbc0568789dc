/*
 * Draws a progress bar as two horizontal strokes, the reached part and the unreached part, in
 * place of ProgressBar's own drawing. The split point comes from progress over max, applied across
 * the width inside the padding.
 */
package com.cw.sdk.update.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * @desc: 需要自定义下载进度条的主题样式请参照此类自定义一个自己的ProgressBar
 */
class MyProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private val unreachedColor: Int = Color.parseColor("#FF505050")
    private val reachedColor: Int = Color.parseColor("#3f91fc")

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        val realWidth = width - paddingLeft - paddingRight
        val realHeight = height - paddingTop - paddingBottom

        //根据进度计算距离
        val progressX = ((1 - progress * 1.0f / max) * realWidth).toInt()
        val realProgress = realWidth - progressX

        //画完成部分
        paint.color = reachedColor
        // The stroke is as thick as the padded height and centred on height / 2, so each line
        // fills the content area vertically.
        paint.strokeWidth = realHeight.toFloat()
        canvas.drawLine(
            paddingLeft.toFloat(),
            (height / 2).toFloat(),
            (paddingLeft + realProgress).toFloat(),
            (height / 2).toFloat(),
            paint
        )

        // 画未完成部分
        paint.color = unreachedColor
        // Starts where the reached line ends, so the two lines together span the full padded
        // width.
        canvas.drawLine(
            (paddingLeft + realProgress).toFloat(),
            (height / 2).toFloat(),
            (width - paddingRight).toFloat(),
            (height / 2).toFloat(),
            paint
        )
    }
}
