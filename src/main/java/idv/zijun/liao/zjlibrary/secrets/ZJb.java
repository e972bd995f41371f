/*
 * Class that License.buildKey loads by name; its declared fields feed the key.
 */
package idv.zijun.liao.zjlibrary.secrets;

public class ZJb {}
