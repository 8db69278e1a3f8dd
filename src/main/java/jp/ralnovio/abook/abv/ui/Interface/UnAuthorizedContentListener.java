/*
 * Declares a callback that receives the id of content reported as not authorized.
 */
package jp.ralnovio.abook.abv.ui.Interface;

public interface UnAuthorizedContentListener {
  void unAuthorizedContentNotification(String contentId);
}
