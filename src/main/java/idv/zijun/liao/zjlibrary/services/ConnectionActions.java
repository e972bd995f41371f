package idv.zijun.liao.zjlibrary.services;

import java.util.Map;

/**
 * Callbacks for ConnectionHelper. Responses arrive with one leading BOM removed.
 */
public abstract class ConnectionActions {
    public abstract void onResponse(String response);
    public abstract void onError(String message);
    /**
     * setParams(),<br>
     * 設定要傳送的POST參數，必須覆寫以下列格式<br>
     * HashMap&lt;String, String&gt; params = new HashMap&lt;&gt;();<br>
     * params.put([key], [value]);<br>
     * params.put([key], [value]);<br>
     * ...<br>
     * return params;<br>
     * @return Map參數，請對應給的key來寫入參數內容
     */
    protected Map<String, String> setParams() {
        // A null map makes Volley send the POST with no form fields.
        return null;
    }
}
