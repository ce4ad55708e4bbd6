/*
 * Base fragment with shared helpers: a network check, two checks of a server reply's code field
 * that toast its msg when the code is not 200, and show and hide calls for a wait overlay built
 * from the bgDiv and bg_progressBar views in the host activity.
 */
package com.tormevex.gaokao;

import android.support.v4.app.Fragment;
import android.view.View;

import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class XiaoYouFragment extends Fragment{

    /**
     * Shows a weak-network toast and returns false when there is no connection.
     */
    public boolean checkNetworkAv() {
        if (!AndroidUtils.isNetworkConnected(getActivity())) {
           ToastUtils.show(getActivity(),"网络不给力哦");
            return false;
        } else
            return true;
    }
    /**
     * The code is parsed from its string form, so both 200 and "200" pass; a missing code counts
     * as success, and a non-numeric code throws NumberFormatException to the caller.
     */
    public boolean check(Map<String, Object> map) {
        Object codeO = map.get("code");
        if (codeO != null) {
            int code = Integer.parseInt(String.valueOf(codeO));
            String msg = (String) map.get("msg");
            if (code != 200) {
               ToastUtils.show(getActivity(), msg);
                return false;
            }
        }
        return true;
    }

    /**
     * A missing or null code counts as success; a non-integer code or a missing msg throws inside
     * the try, which gives the generic failure toast and false.
     */
    public boolean check(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("code")) {
                int code = jsonObject.getInt("code");
                if (code != 200) {
                    String tip = jsonObject.getString("msg");
                    ToastUtils.show(getActivity(),tip);
                    return false;
                }
            }
        } catch (Exception e) {
            checkShowError();
            return false;
        }
        return true;
    }

    public void checkShowError() {
        ToastUtils.show(getActivity(),"操作失败");
    }

    /**
     * Each view is looked up and null-checked, so layouts without them are skipped; getActivity()
     * must be non-null, so call these only while the fragment is attached.
     */
    public void showWait(){
        if (getActivity().findViewById(R.id.bgDiv) != null) getActivity().findViewById(R.id.bgDiv).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.bg_progressBar) != null)
            getActivity().findViewById(R.id.bg_progressBar).setVisibility(View.VISIBLE);
    }
    public void showBackDiv() {
        if (getActivity().findViewById(R.id.bgDiv) != null) getActivity().findViewById(R.id.bgDiv).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.bg_progressBar) != null)
            getActivity().findViewById(R.id.bg_progressBar).setVisibility(View.INVISIBLE);
    }

    public void hideWait(){
        if (getActivity().findViewById(R.id.bg_progressBar) != null) getActivity().findViewById(R.id.bg_progressBar).setVisibility(View.GONE);
        if (getActivity().findViewById(R.id.bgDiv) != null) getActivity().findViewById(R.id.bgDiv).setVisibility(View.GONE);
    }
}
