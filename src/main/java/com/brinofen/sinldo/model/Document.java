/*
 * Base record for service replies: it carries a request key, a response code and description, a
 * content length, an untyped payload object and an optional list of child documents. Subclasses
 * override released to free their own data and call this version. This version empties a List
 * payload and the child list before dropping them.
 */
package com.brinofen.sinldo.model;

import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;

import java.io.Serializable;
import java.util.List;

/***
 * 配置相关服务的必要属性
 * 
 */
public class Document implements Serializable {

	private static final long serialVersionUID = -2523543659856865312L;

	/**
	 * @Field: requestKey http请求时，生成的唯一标志性随机码
	 */
	private String requestKey = "";

	private Object object;

	private int contentLength = 0;

	/**
	 * Defaults to an empty string rather than null, as requestKey and respDesc do, so a document
	 * never filled from a reply still returns non-null strings.
	 */
	private String respCode = "";

	private String respDesc = "";

	/**
	 * Stored by reference from the constructor or the setter, so released empties the very list
	 * the caller passed in.
	 */
	private List<? extends Document> dataList;

	/**
	 * 默认的构造函数
	 */
	public Document() {
	}

	/**
	 * @param dataList
	 */
	public Document(List<? extends Document> dataList) {
		this.dataList = dataList;
	}

	public void released() {
		LogUtil.v("[Document] release start execute.");
		// Only a List payload is cleared in place; any other object is just dereferenced.
		if (object instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Object> objlist = (List<Object>) object;
			objlist.clear();
		}
		this.object = null;

		// The null guard lets a second call, or a document built without a list, skip the clear.
		if (this.dataList != null) {
			dataList.clear();
			dataList = null;
		}
	}

	/**
	 * 释放String数组
	 * @param releaseString
	 */
	protected final void releaseStringArray(String[] releaseString) {
		TextUtil.releaseStringArray(releaseString);
	}

	/**
	 * @param docList
	 */
	protected final void releaseDocumentList(List<? extends Document> docList) {
		TextUtil.releaseDocumentList(docList);
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object obj) {
		this.object = obj;
	}

	public List<? extends Document> getDataList() {
		return dataList;
	}

	public void setDataList(List<? extends Document> dataList) {
		this.dataList = dataList;
	}

	/**
	 * @return requestKey
	 */
	public String getRequestKey() {
		return requestKey;
	}

	/**
	 * @param requestKey
	 *            the requestKey to set
	 */
	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	/**
	 * @return contentLength
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * @param contentLength
	 *            the contentLength to set
	 */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * @return respCode
	 */
	public String getRespCode() {
		return respCode;
	}

	/**
	 * @param respCode
	 *            the respCode to set
	 */
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	/**
	 * @return respDesc
	 */
	public String getRespDesc() {
		return respDesc;
	}

	/**
	 * @param respDesc
	 *            the respDesc to set
	 */
	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

}
