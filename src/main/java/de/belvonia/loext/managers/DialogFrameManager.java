/*
 * Keeps one shared registry of dialog windows keyed by title; a title counts as active while a
 * window is registered under it, until disable removes it.
 */
package de.belvonia.loext.managers;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

public class DialogFrameManager {

	private static DialogFrameManager manager = new DialogFrameManager();

	public static DialogFrameManager getFrameManager() { return manager; }

	private Map<String,Window> frameStates = new HashMap<>();

	/**
	 * Enabling a title that is already registered replaces the earlier window.
	 */
	public void enable(String title, Window comp) { frameStates.put(title,comp); }

	public void disable(String title) { frameStates.remove(title); }

	public boolean isActive(String title) { return frameStates.get(title) != null; }
}
