/*
 * Looks up a free-text address through the Kakao local address search API and hands the first
 * match's coordinates to a caller-supplied listener. requestLocationInfoData URL-encodes the
 * keyword, fills it into the query URL and runs an AsyncTask. The listener's onPreExecute fires on
 * the main thread, and the HTTP GET plus the JSON parsing into KakaoLocalResponse run on a
 * background thread. onLocationInfoReceived then fires back on the main thread. getResponse drains
 * the body and disconnects, and one shared instance comes from getInstance.
 */
package me.talrerix.postnumber.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.network.data.DocumentData;
import me.talrerix.postnumber.network.result.KakaoLocalResponse;
import me.talrerix.postnumber.network.result.KakaoLocalResponseData;
import me.talrerix.postnumber.util.DLog;

public class KakaoAddressApiManager {

	private static final String TAG = KakaoAddressApiManager.class.getSimpleName();

	private static KakaoAddressApiManager instance = null;

	private static final String URL_FORMAT = "https://dapi.kakao.com/v2/local/search/address.json?query=%1$s";

	private KakaoAddressApiManager(){
		super();
	}

	public static KakaoAddressApiManager getInstance(){
		if(instance == null){
			instance = new KakaoAddressApiManager();
		}

		return instance;
	}

	public interface EventListener{
		void onPreExecute();
		void onLocationInfoReceived(boolean isSuccess, double latitude, double longitude);
	}

	public void requestLocationInfoData(final Context context, String keyword, final EventListener eventListener){
		try{
			// A null context or an empty keyword returns before the task is created, so the
			// listener gets neither callback for such calls.
			if(context == null || TextUtils.isEmpty(keyword)) return;
			String enc = keyword;
			try{
				// URLEncoder turns spaces into "+" and non-ASCII characters into UTF-8 percent
				// escapes, so "a b" becomes "a+b". If encoding fails, the raw keyword is used
				// unchanged.
				enc = URLEncoder.encode(enc, "UTF-8");
			}catch (UnsupportedEncodingException e){
				DLog.e(TAG, "enc data encode error", e);
			}

			final String url = String.format(URL_FORMAT, enc);
			new AsyncTask<String, Void, KakaoLocalResponse>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					try{
						if(eventListener != null){
							eventListener.onPreExecute();
						}
					}catch (Exception e){
						DLog.e(TAG, "on pre execute error", e);
					}
				}

				@Override
				protected KakaoLocalResponse doInBackground(String... strings) {
					try{
						String AUTHORIZATION = "KakaoAK " + context.getString(R.string.kakao_rest_api_key);
						{

							String queryUrl = strings[0];

							URL requestUrl = new URL(queryUrl);
							HttpURLConnection con = (HttpURLConnection)requestUrl.openConnection();
							con.setRequestMethod("GET");
							con.setDoInput(true);

							{
								// Both timeouts are 60000 ms, so a stalled request can spend up to
								// a minute connecting and another minute reading before the catch
								// returns null.
								con.setConnectTimeout(60000);
								con.setReadTimeout(60000);
								con.setUseCaches(false);
								con.setRequestProperty("Connection", "keep-alive");
								con.setRequestProperty("Cache-Control", "max-age=0");
								con.setRequestProperty("Accept", "application/json; charset=euc-kr");
								con.setRequestProperty("Accept-Language", "ko-KR,ko");

								// key

								con.setRequestProperty("Authorization", AUTHORIZATION);

							}

							int responseCode = con.getResponseCode();
							String jsonString = getResponse(con);

							// Only a 200 status is parsed. Any other status gives null, and so
							// does a body the KakaoLocalResponse constructor cannot parse, because
							// its exception lands in the catch.
							if(responseCode == 200){
								return new KakaoLocalResponse(jsonString);
							}

						}

						return null;
					}catch (Exception e){
						DLog.e(TAG, "get daum address error", e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(KakaoLocalResponse response) {
					super.onPostExecute(response);
					try{
						List<DocumentData> documentDataList = null;
						if(response != null){
							KakaoLocalResponseData kakaoLocalResponseData = response.getResponseData();
							if(kakaoLocalResponseData != null && kakaoLocalResponseData.getDocuments() != null){
								documentDataList = kakaoLocalResponseData.getDocuments();
							}
						}

						double latitude = 0.0d;
						double longitude = 0.0d;
						boolean isSuccess = false;
						// A null response, missing data, an empty documents list or a null first
						// entry all reach the listener as isSuccess false with both coordinates at
						// 0.0. Only the first document is ever used.
						if(documentDataList != null && documentDataList.size() > 0){
							DocumentData doc = documentDataList.get(0);
							if(doc != null){
								// The document's y is reported as latitude and its x as longitude,
								// in the order of the listener's parameters.
								latitude = doc.getY();
								longitude = doc.getX();
								isSuccess = true;
							}
						}

						if(eventListener != null){
							eventListener.onLocationInfoReceived(isSuccess, latitude, longitude);
						}



					}catch (Exception e){
						DLog.e(TAG, "on post execute error", e);
					}
				}
			}.execute(url);
		}catch (Exception e){
			DLog.e(TAG, "get daum address info error", e);
		}
	}

	/**
	 * Reads the body into memory in 1024-byte chunks, taking the error stream for non-200
	 * statuses, and decodes it with the platform default charset. It returns the literal "error"
	 * if reading throws; the finally block closes the streams and disconnects.
	 */
	private String getResponse(HttpURLConnection connection) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		byte[] byteBuffer = new byte[1024];
		InputStream inputStream = null;
		try {
			int responseCode = connection.getResponseCode();

			if (responseCode == 200) { // 정상 호출
				inputStream = connection.getInputStream();
			} else { // 에러 발생
				inputStream = connection.getErrorStream();
			}

			int nLength = 0;
			while ((nLength = inputStream.read(byteBuffer)) != -1) {
				baos.write(byteBuffer, 0, nLength);
			}

			return baos.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if (inputStream != null) {
					inputStream.close();
				}
				connection.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return "error";
	}

}
