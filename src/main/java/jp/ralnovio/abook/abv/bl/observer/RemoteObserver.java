/*
 * Declares a marker interface that extends java.util.Observer and adds no methods.
 */
package jp.ralnovio.abook.abv.bl.observer;

import java.util.Observer;

public interface RemoteObserver extends Observer {
}
