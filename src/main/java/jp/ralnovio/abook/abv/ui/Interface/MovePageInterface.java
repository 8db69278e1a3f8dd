/*
 * Declares two no-argument callbacks, nextPage and backPage, for implementors that move between
 * pages.
 */
package jp.ralnovio.abook.abv.ui.Interface;

public interface MovePageInterface {
  void nextPage();

  void backPage();
}
