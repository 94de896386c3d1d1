/*
 * Loads a keyword list once from a raw resource, one keyword per line, and checks strings against
 * it. init must run before verify, or verify throws NullPointerException on the missing instance;
 * later init calls are ignored. verify returns the first keyword, in file order, found anywhere in
 * the input, or null when none matches.
 */
package com.renvivex.utils;

import android.content.Context;
import android.content.res.Resources;

import com.renvivex.log.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词库处理
 */
public class SensitiveWords {
	private final static String TAG = SensitiveWords.class.getName();

	/* Singleton */
	private static SensitiveWords instance = null;
	public static void init(Context context) {
		if (instance == null) {
			instance = new SensitiveWords(context);
		}
	}
	public static String verify(String s) {
		return instance._verify(s);
	}
	/* Singleton end */

	private final List<String> keyWords = new ArrayList<>();

	private SensitiveWords(Context context) {
		Resources res = context.getResources();
		InputStream is = res.openRawResource(R.raw.keywords);
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		try {
			String readLine;
			while ((readLine = br.readLine()) != null) {
				// Blank lines are skipped because an empty keyword is contained in every string
				// and would match all input.
				if (!readLine.equals("")) {
					keyWords.add(readLine);
				}
			}
		} catch (IOException e) {
			// On a read error, the keywords read so far stay in the list.
			L.e(TAG, "", e);
		} finally {
			try {
				br.close();
				isr.close();
				is.close();
			} catch (IOException e) {
				L.e(TAG, "", e);
			}
		}
	}

	private String _verify(String s) {
		for (int i = 0; i < keyWords.size(); i++) {
			if (s.contains(keyWords.get(i))) {
				return keyWords.get(i);
			}
		}
		return null;
	}
}
