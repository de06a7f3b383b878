/*
 * Tab fragment for the consultation screen that inflates layout_consult and, when its activity is
 * created, fires a hospital-list request in the background; its callback and tab hooks have empty
 * bodies.
 */
package com.brinofen.sinldo.consult.fragment;

import android.os.Bundle;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.consult.bean.SCRequest;
import com.brinofen.sinldo.consult.cb.HttpResponse;
import com.brinofen.sinldo.consult.http.HttpsConnect;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.TabFragment;

/**************************************
 * 会诊界面
 * 
 **************************************/
public class ConsultUI extends TabFragment implements HttpResponse {

	@Override
	public void onSuccess(String message) {

	}

	@Override
	public void onError(String errorCode) {

	}

	@Override
	protected void onTabFragmentClick() {

	}

	@Override
	protected void onReleaseTabUI() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_consult;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// No callback is set on this request, so the reply is stored only in the request object
		// and none of this fragment's handlers is invoked; connect returns at once because the
		// call runs on its own thread.
		SCRequest request = new SCRequest();
		request.setAddress(SCRequest.QUERY_HOSPITAL);
		HttpsConnect.getInstance().connect(request);
		super.onActivityCreated(savedInstanceState);
	}
}
