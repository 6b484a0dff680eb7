/*
 * Parses a JSON reply into a code and, only when that code is "10000", a dataEntity string that
 * has been passed through CryptoUtil.encryptForUrl. The constructor does the parsing, so both
 * fields are settled as soon as the object is built.
 */
package app.location.model;

import android.text.TextUtils;

import org.json.JSONObject;

import app.support.CryptoUtil;

/**接口返回的数据实体*/
public class DataResponse {
    /**返回码*/
    public String code;
    /**加密的数据*/
    public String dataEntity;

    public DataResponse(String response) {
        parse(response);
    }

    /**返回码*/
    public String getCode() {
        return code;
    }

    /**
     * Empty input leaves both fields null. A JSON error or a missing "code" is printed and
     * swallowed, so code can stay null. Any other code leaves dataEntity null.
     */
    public void parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getString("code");
            if("10000".equals(code)){
                //返回加密数据
                String jsonAes = jsonObject.optString("dataEntity");
                if(!TextUtils.isEmpty(jsonAes)){
                    dataEntity = CryptoUtil.encryptForUrl(jsonAes);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDataEntity() {
        return dataEntity;
    }
}
