/*
 * Two-method view of a reply, a success flag plus error text, which BaseResponse implements.
 */
package cmhb.vip.network;

public interface IResponse {
    String getErrorMessage();

    boolean isSuccess();
}
