/*
 * Holds the parsed token response, a result string and a valid flag, set through the setters or
 * the two-argument constructor and read back through the getters and toString.
 */
package cn.pelveno.alidemo;

/**
 * @Description 获取Token后返回的数据
 */
public class AuthenticateResponseEntity{

	//返回值
	private String result;

	/**
	 * Defaults to false, so an entity whose setters were never called counts as invalid.
	 */
	private boolean valid;

	public AuthenticateResponseEntity(){
		super();
	}

	public AuthenticateResponseEntity(boolean valid, String result) {
		super();
		this.valid = valid;
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public boolean isValid() {
		return valid;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AuthenticateResponseEntity [");
		sb.append("valid=").append(valid);
		sb.append(", result=").append(result);
		sb.append("]");
		return sb.toString();
	}

}
