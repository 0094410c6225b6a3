/*
 * Callback that a TextButton's click runs, when one is set.
 */
package ru.obverel.lite;

public interface ButtonListener {
	void onClick();
}
