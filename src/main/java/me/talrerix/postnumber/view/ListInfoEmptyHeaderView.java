/*
 * A static view that only inflates list_info_empty_header_view_layout into itself; it holds no
 * data and adds no methods beyond its three constructors.
 */
package me.talrerix.postnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.util.DLog;

public class ListInfoEmptyHeaderView extends RelativeLayout {

    private static final String TAG = ListInfoEmptyHeaderView.class.getSimpleName();

    public ListInfoEmptyHeaderView(Context context) {
        super(context);
        init();
    }

    public ListInfoEmptyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListInfoEmptyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this once, attaching the layout to this view as parent. An inflation
     * failure is logged and leaves the view empty.
     */
    private void init(){
        try{
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.list_info_empty_header_view_layout, this);

        }catch (Exception e){
            DLog.e(TAG, "init error", e);
        }
    }
}
