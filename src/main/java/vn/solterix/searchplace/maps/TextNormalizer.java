/*
 * removeAccents is the single accent-stripping rule; Place's search getters and normalizeKeyword
 * both go through it.
 */
package vn.solterix.searchplace.maps;

import java.text.Normalizer;

/**
 * Accent-free forms of Vietnamese text, so that "Phở" and "pho" give the same search key.
 */
public class TextNormalizer {
	/** Drops the accents: NFD, then the combining marks go, and đ, Đ become d, D. */
	public static String removeAccents(String text) {
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		// đ and Đ have no decomposition and would survive the mark removal: Đại học becomes Đai
		// hoc after it, then Dai hoc.
		return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
	}

	/** Normalises a typed keyword the same way as the keys it is matched against. */
	public static String normalizeKeyword(String keyword) {
		// Case and spaces are left as typed.
		return removeAccents(keyword);
	}
}
