package com.fm1031.app.model;

import java.io.Serializable;

/**
 * Envelope of every backend reply: {"state":200,"msg":"","data":...} plus the paging fields
 * code, totalPage and count. state 200 is success, 300 a failure explained by msg; endpoints
 * with extra top-level keys subclass it.
 *
 * @param <T> type of the data payload
 */
public class JsonHolder<T> implements Serializable {

	/**
	 * 200 means success, 300 a failure with msg; read data only after checking state.
	 */
	public int state;

	public int code;

	public int totalPage;

	public int count;

	public String msg;

	/**
	 * May be null, even when state is 200.
	 */
	public T data;

	@Override
	public String toString() {
		return "JsonHolder [state=" + state + ", code=" + code + ", totalPage=" + totalPage
				+ ", count=" + count + ", msg=" + msg + ", data=" + data + "]";
	}
}
