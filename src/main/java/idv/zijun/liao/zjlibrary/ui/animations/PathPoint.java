package idv.zijun.liao.zjlibrary.ui.animations;

/**
 * 動畫路徑點
 */
@Deprecated
public class PathPoint
{
    // 移動類型
    public static final int MOVE = 0;
    // 曲线类型
    public static final int CURVE = 2;
    // 线类型
    public static final int LINE = 1;

    // 移動類型
    int type;

    // 終點座標
    public float mX, mY;

    // 控制點 0
    float control0X, control0Y;

    // 控制點 1
    float control1X, control1Y;

    /**
     * Used for MOVE and LINE. Both control points stay 0.
     */
    private PathPoint(int type, float x, float y)
    {
        this.type = type;
        mX = x;
        mY = y;
    }

    /**
     * The only way to build a CURVE point. The evaluator reads control0 and control1 only when
     * type is CURVE.
     */
    private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y)
    {
        control0X = c0X;
        control0Y = c0Y;
        control1X = c1X;
        control1Y = c1Y;
        mX = x;
        mY = y;
        type = CURVE;
    }

    /**
     * 創建線性動畫點。
     * @param x 結束點 X。
     * @param y 結束點 Y。
     * @return 動畫點。
     */
    public static PathPoint lineTo(float x, float y)
    {
        return new PathPoint(LINE, x, y);
    }

    /**
     * 創建曲線動畫點。
     * @param c0X 控制點0 X 座標。
     * @param c0Y 控制點0 Y 座標。
     * @param c1X 控制點1 X 座標。
     * @param c1Y 控制點1 Y 座標。
     * @param x 結束點 X。
     * @param y 結束點 Y。
     * @return 動畫點。
     */
    public static PathPoint curveTo(float c0X, float c0Y, float c1X,
                                    float c1Y, float x, float y)
    {
        return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
    }

    /**
     * 創建移動動畫點。
     */
    public static PathPoint moveTo(float x, float y)
    {
        // PathEvaluator also uses this to return each interpolated position.
        return new PathPoint(MOVE, x, y);
    }
}
