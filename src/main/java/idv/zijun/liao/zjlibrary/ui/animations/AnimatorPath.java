/*
 * Collects animation waypoints in call order, each made by a PathPoint factory, for an
 * ObjectAnimator that interpolates them with PathEvaluator. The first point is normally a moveTo,
 * since each later point's segment starts from the previous point's position.
 */
package idv.zijun.liao.zjlibrary.ui.animations;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 創建動畫路徑。
 */
@Deprecated
@SuppressWarnings({"unused", "WeakerAccess"})
public class AnimatorPath
{
    /** 該集合包括アニメートのための経由地点を表す。 */
    ArrayList<PathPoint> points = new ArrayList<>();

    /**
     * 指定された位置へ移動。
     */
    public void moveTo(float x, float y) { points.add(PathPoint.moveTo(x,y)); }

    /**
     * 現在位置から指定された位置へ走る。
     */
    public void lineTo(float x, float y) { points.add(PathPoint.lineTo(x,y)); }

    /**
     * 現在位置から指定された位置へBezier曲線描き。
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y)
    {
        points.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    /**
     * 取得によって、アニメーションのために使用される点。
     * @return 取得點（Iterable形式）。
     */
    public Collection<PathPoint> getPoints() {return points;}
}
