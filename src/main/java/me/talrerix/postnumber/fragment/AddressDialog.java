/*
 * Shows one looked-up address in a dialog and lets the user copy it, share it or save it under a
 * title. The zone code and base address arrive through the fragment arguments, and the user types
 * a detail part and an optional title. Copy and share build one formatted string from the three
 * visible values. Saving stores an AddressData with a fresh random id through AddressPreference on
 * a background task. Whether any save succeeded is kept in a flag and handed to the EventListener
 * when the dialog is dismissed, so the listener has to be set before dismissal to receive the
 * result.
 */
package me.talrerix.postnumber.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressHelper;
import me.talrerix.postnumber.data.AddressPreference;
import me.talrerix.postnumber.util.DLog;

public class AddressDialog extends DialogFragment {
    private static final String TAG = AddressDialog.class.getSimpleName();

    /**
     * Argument keys read in onCreateView; a caller puts the zone code and base address under these
     * before showing the dialog.
     */
    public static final String KEY_ZONE_CODE = "KEY_ZONE_CODE";
    public static final String KEY_FULL_ADDRESS = "KEY_FULL_ADDRESS";

    /**
     * Copies of the argument values; a save stores these, not the current text of the views.
     */
    private String zoneCodeText = null;
    private String fullAddressText = null;

    private TextView zoneCodeTextView = null;
    private TextView fullAddressTextView = null;

    private EditText detailAddressEditText = null;
    private EditText titleLabelEditText = null;

    private EventListener eventListener = null;
    /**
     * Set true once a save reports success and never reset, so a later failed save in the same
     * dialog still reports true on dismiss.
     */
    private boolean isSaveSuccess = false;
    private View progressLayout = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any failure while building the view is logged and null is returned instead of a layout.
        try{
            // requestFeature only works before the window's content is set, which is why it is
            // called here while the view is still being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Outside taps do not dismiss the dialog, so onDismiss fires only from other kinds of
            // dismissal.
            getDialog().setCanceledOnTouchOutside(false);
            View rootView = inflater.inflate(R.layout.address_dialog_layout,container,false);
            zoneCodeTextView = rootView.findViewById(R.id.post_code);
            fullAddressTextView = rootView.findViewById(R.id.full_address);
            detailAddressEditText = rootView.findViewById(R.id.detail_address);
            titleLabelEditText = rootView.findViewById(R.id.title_edit_text);
            View clipboardCopyButton = rootView.findViewById(R.id.clipboard_copy_button);
            View shareButton = rootView.findViewById(R.id.share_button);
            View saveAddressButton = rootView.findViewById(R.id.save_address_button);

            progressLayout = rootView.findViewById(R.id.progress_layout);

            Bundle bundle = getArguments();
            // Without arguments both strings stay null and the text views show nothing, so copy,
            // share and save all fail their empty checks and show failure toasts.
            if(bundle!=null){
                zoneCodeText = bundle.getString(KEY_ZONE_CODE);
                fullAddressText = bundle.getString(KEY_FULL_ADDRESS);
            }

            zoneCodeTextView.setText(zoneCodeText);
            fullAddressTextView.setText(fullAddressText);

            // One shared listener serves all three buttons and tells them apart by view id; the
            // listener fields are initialized at construction, so they are already set when this
            // runs.
            clipboardCopyButton.setOnClickListener(buttonClickListener);
            shareButton.setOnClickListener(buttonClickListener);
            saveAddressButton.setOnClickListener(buttonClickListener);

            detailAddressEditText.setOnEditorActionListener(editorActionListener);
            titleLabelEditText.setOnEditorActionListener(editorActionListener);

            return rootView;
        }catch (Exception e){
            DLog.e(TAG,"on create view error",e);
        }
        return null;
    }

    // "Next" moves to the title field, "Done" shows a hint toast
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the action so the keyboard's default handling is skipped,
            // and any other action returns false to keep the default. Both edit fields share this
            // listener, so Next on the title field just requests focus on the title field itself.
            switch (actionId){
                case EditorInfo.IME_ACTION_DONE:{
                    inputTextDone();
                    return true;
                }
                case EditorInfo.IME_ACTION_NEXT:{
                    moveToTitleEditTextFocus();
                    return true;
                }
            }
            return false;
        }
    };

    private void inputTextDone(){
        try{
            Toast.makeText(getContext(),R.string.input_text_done_message, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            DLog.e(TAG,"input text done error",e);
        }
    }

    private void moveToTitleEditTextFocus(){
        try{
            if(titleLabelEditText!=null){
                titleLabelEditText.requestFocus();
            }
        }catch (Exception e){
            DLog.e(TAG,"move to title edit text focus error",e);
        }
    }

    private void startProgressBar(){
        if(progressLayout!=null){
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void stopProgressBar(){
        if(progressLayout!=null){
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Title and detail may be empty, but an empty zone code or base address aborts with the
     * failure toast before any task starts.
     */
    private void saveAddressButtonClick() {
        try{
            if(zoneCodeTextView==null
                    || TextUtils.isEmpty(zoneCodeTextView.getText())
                    || fullAddressTextView == null
                    || TextUtils.isEmpty(fullAddressTextView.getText())
                    || titleLabelEditText==null
                    || detailAddressEditText==null
                    ){
                Toast.makeText(getContext(),R.string.save_address_fail_message, Toast.LENGTH_SHORT).show();
                return;
            }

            String title = "";
            if(!TextUtils.isEmpty(titleLabelEditText.getText())){
                title = titleLabelEditText.getText().toString();
            }

            // An empty title becomes today's date as year.month.day, with four digits then two and
            // two, so every saved entry has a label.
            if(TextUtils.isEmpty(title)){
                title = getCurrentDateString();
            }

            String detailAddress = "";
            if(!TextUtils.isEmpty(detailAddressEditText.getText())){
                detailAddress = detailAddressEditText.getText().toString();
            }

            // The arguments are passed in a fixed order (title, zone code, base address, detail),
            // and doInBackground reads them back by index 0 to 3. Changing one side alone would
            // store the fields under the wrong names.
            new AsyncTask<String,Void,Boolean>(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    startProgressBar();
                }

                @Override
                protected Boolean doInBackground(String... strings) {
                    try{
                        // Each save gets a new random id, so saving the same address twice yields
                        // two separate entries.
                        String uuidDataId = UUID.randomUUID().toString();
                        String titleLabel = strings[0];
                        String zoneCode = strings[1];
                        String fullAddress = strings[2];
                        String detailAdr = strings[3];

                        AddressData addressData = new AddressData(uuidDataId,titleLabel,zoneCode,fullAddress,detailAdr);
                        return AddressPreference.addAddressData(getContext(),addressData);
                    }catch (Exception e){
                        DLog.e(TAG,"save error",e);
                    }
                    // Null here, like false from addAddressData, is treated as a failed save in
                    // onPostExecute.
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean isSaved) {
                    super.onPostExecute(isSaved);
                    try{
                        // The progress overlay is hidden before the result toast, whichever way
                        // the save went.
                        stopProgressBar();
                        if(isSaved!=null && isSaved){
                            isSaveSuccess = true;
                            Toast.makeText(getContext(),R.string.save_address_success_message, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getContext(),R.string.save_address_fail_message, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        DLog.e(TAG, "on post execute error",e);
                    }
                }
            }.execute(title,zoneCodeText,fullAddressText,detailAddress);

        }catch (Exception e){
            DLog.e(TAG,"save address error",e);
        }
    }

    /**
     * Formats the current time with the default locale and time zone; on any error, or a null
     * format result, an empty string comes back.
     */
    private String getCurrentDateString(){
        try{
            long currentTimeMillis = System.currentTimeMillis();
            Date date  = new Date(currentTimeMillis);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String resDate = simpleDateFormat.format(date);
            if(resDate==null){
                resDate = "";
            }
            return resDate;
        }catch (Exception e){
            DLog.e(TAG,"get current date string error",e);
            return "";
        }
    }

    /**
     * Returns null when the shown zone code or base address is empty or a view is missing; the
     * detail may be empty. Otherwise AddressHelper.getFullAddressFormat combines the three texts,
     * and copy and share both use that result, each showing its own failure toast on null.
     */
    private String getFullAddress(){
        try{
            if(zoneCodeTextView==null
                    || TextUtils.isEmpty(zoneCodeTextView.getText())
                    || fullAddressTextView == null
                    || TextUtils.isEmpty(fullAddressTextView.getText())
                    || detailAddressEditText==null

                    ){
                return null;
            }

            String zoneCode = "";
            String baseAddress = "";
            String detailAddress = "";
            if(!TextUtils.isEmpty(zoneCodeTextView.getText())){
                zoneCode = zoneCodeTextView.getText().toString();
            }
            if(!TextUtils.isEmpty(fullAddressTextView.getText())){
                baseAddress = fullAddressTextView.getText().toString();
            }
            if(!TextUtils.isEmpty(detailAddressEditText.getText())){
                detailAddress = detailAddressEditText.getText().toString();
            }

            return AddressHelper.getFullAddressFormat(getContext(),zoneCode,baseAddress,detailAddress);
        }catch (Exception e){
            DLog.e(TAG,"get full address error",e);
        }
        return null;
    }

    private void fullAddressCopyButtonClick(){
        try{
            String resAddress = getFullAddress();
            if(resAddress==null){
                Toast.makeText(getContext(), R.string.copy_fail_message, Toast.LENGTH_SHORT).show();
                return;
            }

            // The clip is labelled ADDRESS and holds the same formatted string the share action
            // sends.
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ADDRESS", resAddress);
            clipboard.setPrimaryClip(clip);
            DLog.d(TAG,"res address : " + resAddress);
            Toast.makeText(getContext(),R.string.full_address_copy_success_message, Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            DLog.e(TAG,"full address copy error",e);
        }
    }

    private void shareButtonClick(){
        try{
            String resAddress = getFullAddress();
            if(resAddress==null){
                Toast.makeText(getContext(),R.string.share_fail_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // A chooser wraps the plain-text send intent, so the user picks the target app each
            // time.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, resAddress);
            getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.sharing_intent_text)));
        }catch (Exception e){
            DLog.e(TAG,"post code copy error",e);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.clipboard_copy_button:{
                    fullAddressCopyButtonClick();
                }break;
                case R.id.share_button:{
                    shareButtonClick();
                }break;
                case R.id.save_address_button:{
                    saveAddressButtonClick();
                }break;
            }
        }
    };

    public interface EventListener{
        void onDismiss(boolean isSuccessSaveAddress);
    }

    /**
     * super runs first, then the listener gets the saved flag; with no listener set, the result is
     * dropped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try{
            if(eventListener!=null){
                eventListener.onDismiss(isSaveSuccess);
            }
        }catch (Exception e){
            DLog.e(TAG,"on dismiss error",e);
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
