/*
 * Interpolates between two PathPoint keyframes for ObjectAnimator. The end point's type picks a
 * cubic Bézier, a straight line or a jump, and the result is a new MOVE point that carries only
 * the position.
 */
package idv.zijun.liao.zjlibrary.ui.animations;

import android.animation.TypeEvaluator;

/**
 * 動畫路徑分析器
 */
@Deprecated
public class PathEvaluator implements TypeEvaluator<PathPoint>
{
    @Override
    public PathPoint evaluate(float fraction, PathPoint start, PathPoint end) {
        float x, y;

        if (end.type == PathPoint.CURVE)
        {
            // Cubic Bézier from start's position to end's, with weights (1-t) cubed, 3(1-t)squared
            // t, 3(1-t)t squared and t cubed. At t = 0.5 these are 1/8, 3/8, 3/8 and 1/8, so
            // FabAnimation's show curve gives x = 0.3125 times endX.
            float oneMinusT = 1f - fraction;

            // 路徑開始點
            x  = start.mX * oneMinusT * oneMinusT * oneMinusT;

            // 1st 控制點
            x += end.control0X  * 3f * oneMinusT * oneMinusT * fraction;

            // 2nd 控制點
            x += end.control1X  * 3f * oneMinusT * fraction * fraction;

            // 結束點位置
            x += end.mX * fraction * fraction * fraction;

            // 路徑開始點
            y  = start.mY * oneMinusT * oneMinusT * oneMinusT;

            // 1st 控制點
            y += end.control0Y * 3f * oneMinusT * oneMinusT * fraction;

            // 2nd 控制點
            y += end.control1Y * 3f * oneMinusT * fraction * fraction;

            // 結束點位置
            y += end.mY * fraction * fraction * fraction;


        }
        else if (end.type == PathPoint.LINE)
        {
            x = start.mX + (end.mX - start.mX) * fraction;
            y = start.mY + (end.mY - start.mY) * fraction;
        }
        else // MOVE
        {
            // A MOVE end point holds end's position for the whole segment and ignores fraction.
            x = end.mX;
            y = end.mY;
        }

        return PathPoint.moveTo(x, y);
    }
}
