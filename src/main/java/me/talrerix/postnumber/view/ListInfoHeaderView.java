/*
 * A header view for lists that inflates a fixed layout into itself and shows a message in one text
 * view. The message can come from the optional infoMessage XML attribute when the view is built,
 * or from either setInfoMessage overload later. Every step runs inside a try block, so failures
 * are logged rather than thrown.
 */
package me.talrerix.postnumber.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.util.DLog;

public class ListInfoHeaderView extends RelativeLayout {

    /**
     * Set only by init; if inflation fails it stays null, and later setInfoMessage calls then fail
     * inside their try blocks and are only logged.
     */
    private TextView infoTextView = null;
    private final static String TAG = ListInfoHeaderView.class.getSimpleName();

    public ListInfoHeaderView(Context context) {
        super(context);
        init(null);
    }

    public ListInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressWarnings("unused")
    public ListInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        try{
            String message = null;
            if(attrs != null){
                // The attribute is read before inflation so it can override the layout's default
                // text once the text view exists.
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListInfoHeaderView);
                // Null or empty keeps the layout's own text.
                message  = a.getString(R.styleable.ListInfoHeaderView_infoMessage);
                a.recycle();
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing this as the root attaches the inflated children to this layout, so the
            // returned view is this view itself.
            View view = inflater.inflate(R.layout.list_info_header_view_layout,this);
            infoTextView = view.findViewById(R.id.info_text_view);
            if(!TextUtils.isEmpty(message)){
                infoTextView.setText(message);
            }
        }catch (Exception e){
            DLog.e(TAG, "init error", e);
        }
    }

    /**
     * 리소스 ID 를 이용해서 메세지를 삽입한다.
     */
    public void setInfoMessage(int messageStrId){
        try{
            // The int is treated as a string resource ID; an unknown ID throws, which is caught
            // and logged, leaving the previous text.
            infoTextView.setText(messageStrId);
        }catch (Exception e){
            DLog.e(TAG, "set info message error", e);
        }
    }

    public void setInfoMessage(String message){
        try{
            infoTextView.setText(message);
        }catch (Exception e){
            DLog.e(TAG, "set info message error", e);
        }
    }
}
