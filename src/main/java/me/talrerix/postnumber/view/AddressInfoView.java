/*
 * A list row that shows one saved address (title, zone code, full address and detail address) and
 * acts on it. updateItemData binds the AddressData and fills the text views. One click listener
 * routes the row and its buttons to four actions: opening AddressMapActivity, a delete
 * confirmation that passes the item to the remove handler, copying the formatted address, or
 * sharing it. The owner supplies setFragment and setRemoveHandler. With no handler, delete only
 * closes the dialog; with no fragment, the map is launched from the context.
 */
package me.talrerix.postnumber.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import me.talrerix.postnumber.MainActivity;
import me.talrerix.postnumber.R;
import me.talrerix.postnumber.activity.AddressMapActivity;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressHelper;
import me.talrerix.postnumber.data.IListItemView;
import me.talrerix.postnumber.iface.IAddressRemoveHandler;
import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.util.TypefaceUtil;

public class AddressInfoView extends RelativeLayout implements IListItemView<AddressData> {

	private static final String TAG = AddressInfoView.class.getSimpleName();

	public AddressInfoView(Context context) {
		super(context);
		init();
	}

	public AddressInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddressInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Optional. When set, its host activity launches the map screen, so the result returns to that
	 * activity.
	 */
	private Fragment fragment = null;
	private IAddressRemoveHandler removeHandler = null;
	/**
	 * Null until updateItemData runs. While it is null, row and map clicks do nothing, and a
	 * confirmed delete passes null to the handler.
	 */
	private AddressData addressData = null;

	private TextView titleLabelTextView = null;
	private TextView zoneCodeTextView = null;
	private TextView fullAddressTextView = null;
	private TextView detailAddressTextView = null;

	/**
	 * The layout is inflated with this view as parent, so the returned view is this and each
	 * lookup searches its children. The title then gets the bold font, the values medium and the
	 * labels regular. An exception part way through leaves later fields unassigned and is only
	 * logged.
	 */
	private void init(){
		try{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.address_info_view_layout, this);

			titleLabelTextView = view.findViewById(R.id.title_label_text);

			zoneCodeTextView = view.findViewById(R.id.zone_code_text_view);
			fullAddressTextView = view.findViewById(R.id.full_address_text_view);
			detailAddressTextView = view.findViewById(R.id.detail_address_text_view);

			TextView zoneCodeLabel = view.findViewById(R.id.zone_code_label);
			TextView fullAddressLabel = view.findViewById(R.id.full_address_label);
			TextView detailAddressLabel = view.findViewById(R.id.detail_address_label);

			// All five clickable views share buttonClickListener, which dispatches on the view id.
			view.findViewById(R.id.delete_button).setOnClickListener(buttonClickListener);

			view.findViewById(R.id.clipboard_copy_button).setOnClickListener(buttonClickListener);

			view.findViewById(R.id.share_button).setOnClickListener(buttonClickListener);

			view.findViewById(R.id.map_view_button).setOnClickListener(buttonClickListener);

			view.findViewById(R.id.selector).setOnClickListener(buttonClickListener);

			titleLabelTextView.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoBold));


			zoneCodeTextView.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoMedium));
			fullAddressTextView.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoMedium));
			detailAddressTextView.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoMedium));


			zoneCodeLabel.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoRegular));
			fullAddressLabel.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoRegular));
			detailAddressLabel.setTypeface(TypefaceUtil.getTypeFace(getContext(), TypefaceUtil.TypefaceType.robotoRegular));


		}catch (Exception e){
			DLog.e(TAG, "init error", e);
		}
	}

	private void addressInfoViewClick(){
		try{
			if(addressData == null) return;
			Intent intent = new Intent(getContext(), AddressMapActivity.class);
			intent.putExtra(AddressMapActivity.KEY_PARCELABLE_ADDRESS_DATA, addressData);
			// When the launch goes through the fragment's host activity, the result reaches the
			// activity's onActivityResult rather than the fragment's.
			if(fragment != null){
				// This request code is what the receiving activity sees in onActivityResult.
				fragment.getActivity().startActivityForResult(intent, MainActivity.REQUEST_ADDRESS_MAP);
			}else if(getContext() instanceof Activity){
				((Activity)getContext()).startActivityForResult(intent, MainActivity.REQUEST_ADDRESS_MAP);
			}else{
				// A context that is not an activity cannot receive a result, so the map screen is
				// started without one.
				getContext().startActivity(intent);
			}
		}catch (Exception e){
			DLog.e(TAG, "address info view click error", e);
		}
	}

	private void deleteButtonClick(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// Only the OK button removes anything. The handler gets addressData as it is when OK
			// is pressed, and taking the row out of the list is left to the handler.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					try{
						if(removeHandler != null){
							removeHandler.remove(addressData);
						}
						dialogInterface.dismiss();
					}catch (Exception e){
						DLog.e(TAG, "on click error", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					try{
						dialogInterface.dismiss();
					}catch (Exception e){
						DLog.e(TAG, "on click error", e);
					}
				}
			});
			builder.setMessage(R.string.address_delete_message);
			builder.show();
		}catch (Exception e){
			DLog.e(TAG, "delete button click error", e);
		}
	}

	private void clipboardCopyButtonClick(){
		try{
			String fullAddress = getFullAddress();
			// Null means the zone code or full address text is empty, so a failure toast is shown
			// instead of copying.
			if(fullAddress == null) {
				Toast.makeText(getContext(), R.string.copy_fail_message, Toast.LENGTH_SHORT).show();
				return;
			}
			ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// "ADDRESS" is only the clip's label; the copied text is the formatted address.
			ClipData clip = ClipData.newPlainText("ADDRESS", fullAddress);
			clipboard.setPrimaryClip(clip);
			DLog.d(TAG, "res address : " + fullAddress);

			Toast.makeText(getContext(), R.string.full_address_copy_success_message, Toast.LENGTH_SHORT).show();

		}catch (Exception e){
			DLog.e(TAG, "full address copy error", e);
		}
	}

	private void shareButtonClick(){
		try{
			String fullAddress = getFullAddress();

			if(fullAddress == null) {
				Toast.makeText(getContext(), R.string.share_fail_message, Toast.LENGTH_SHORT).show();
				return;
			}

			// Sends the formatted address as plain text through the system chooser, titled with
			// the sharing_intent_text string.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, fullAddress);
			getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.sharing_intent_text)));

		}catch (Exception e){
			DLog.e(TAG, "post code copy error", e);
		}
	}

	/**
	 * Builds the text from what is on screen rather than from addressData. The zone code and full
	 * address must both be non-empty, while an empty detail address is passed as "". Formatting is
	 * left to AddressHelper.getFullAddressFormat, and the result is null when the checks fail or
	 * an error occurs.
	 */
	private String getFullAddress(){
		try{
			String fullAddress = null;

			if(zoneCodeTextView != null && !TextUtils.isEmpty(zoneCodeTextView.getText()) &&
					fullAddressTextView != null && !TextUtils.isEmpty(fullAddressTextView.getText()) &&
					detailAddressTextView != null){

				String zoneCode = !TextUtils.isEmpty(zoneCodeTextView.getText()) ? zoneCodeTextView.getText().toString() : "";
				String fullAddr = !TextUtils.isEmpty(fullAddressTextView.getText()) ? fullAddressTextView.getText().toString() : "";
				String detailAddr = !TextUtils.isEmpty(detailAddressTextView.getText()) ? detailAddressTextView.getText().toString() : "";

				fullAddress = AddressHelper.getFullAddressFormat(getContext(), zoneCode, fullAddr, detailAddr);
			}

			return fullAddress;

		}catch (Exception e){
			DLog.e(TAG, "get full address error", e);
			return null;
		}
	}

	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row selector and the map button both open the map screen; any other id is
			// ignored.
			switch (v.getId()){
				case R.id.selector:
					addressInfoViewClick();
					break;
				case R.id.clipboard_copy_button:
					clipboardCopyButtonClick();
					break;
				case R.id.share_button:
					shareButtonClick();
					break;
				case R.id.map_view_button:
					addressInfoViewClick();
					break;
				case R.id.delete_button:
					deleteButtonClick();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The view keeps only the most recently bound data, so clicks act on the item last passed
	 * here.
	 */
	@Override
	public void updateItemData(AddressData data) {
		try{
			addressData = data;

			titleLabelTextView.setText(addressData.getTitle());
			zoneCodeTextView.setText(addressData.getZoneCode());
			fullAddressTextView.setText(addressData.getFullAddr());
			detailAddressTextView.setText(addressData.getDetailAddr());
		}catch (Exception e){
			DLog.e(TAG, "update data error", e);
		}
	}

	public void setRemoveHandler(IAddressRemoveHandler removeHandler){
		this.removeHandler = removeHandler;
	}

	public void setFragment(Fragment fragment){
		this.fragment = fragment;
	}

}
