package idv.zijun.liao.zjlibrary.ui.fsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class InputTextView extends AppCompatEditText {

    private OnInputListener inputListener;
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed only when a listener is set. Without one, false is returned so the
            // default editing behaviour still runs. onSearch runs once per press, on key-down.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (inputListener != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        inputListener.onSearch();
                    return true;
                }
            }
            return false;
        }
    };

    public interface OnInputListener {
        void onSearch();
        void onDismissed();
    }

    public InputTextView(Context context) {
        super(context);
        this.setOnKeyListener(keyListener);
    }

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnKeyListener(keyListener);
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is caught here, before the keyboard handles it. The event is still passed to super,
        // so the keyboard closes as usual after onDismissed runs on the key-up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.inputListener != null) {
                this.inputListener.onDismissed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
