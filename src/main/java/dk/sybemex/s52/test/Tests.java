/*
 * Runs quick checks on whole-string regex matching, String.format and regex replacement, printing
 * each result to standard output. It also holds an S52Layer subclass whose exported properties
 * leave out the s63 path key.
 */
package dk.sybemex.s52.test;

import com.bbn.openmap.MoreMath;

import dk.sybemex.enc.s63.SSEException;
import dk.sybemex.s52.pure.presentation.S52Layer;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kl.InvalidDongleException;

public class Tests {

	/**
	 * Inner, non-static subclass, so creating one needs an enclosing Tests instance.
	 */
	class MyS52Layer extends S52Layer {

		public MyS52Layer() throws InvalidDongleException, SSEException {
			super();
		}

		@Override
		public Properties getProperties(Properties getList) {
			// The parent's result is edited before it is returned, so whoever receives these
			// properties never sees an s63 path setting.
			Properties props= super.getProperties(getList);
			props.remove("s52x.s63PathLocation");
			return props;
		}

	}
	
	public static void main(String[] args) {
		String catlitstr = "4,13";
		// String.matches must match the whole input, and ".*13" does so here, so "4,13" prints
		// true.
		System.out.println(catlitstr.matches("(.*10|.*13)"));
		String patternStr = ".*13";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(catlitstr);
		// Matcher.matches also anchors at both ends, so this prints true just like the
		// String.matches call above.
		boolean matchFound = matcher.matches();
		System.out.println(matchFound);
		
		String s = "";
		
		System.out.println(s.substring(0, 6));
		System.out.println(s.charAt(6));
		
		
		
		System.out.println(String.format("","" ));
		System.out.println(String.format("", "", 10));
		System.out.println(""+String.format("", 99.12345));
		
		String pStr = "",replaceStr = "$1";
		Pattern pat = Pattern.compile(pStr);
		String t1 ="";
		Matcher match = pat.matcher(t1);
		String output = match.replaceAll(replaceStr);
		System.out.println("output="+output);
		System.out.println(""+t1);
		
		byte[] bytes = new byte[]{30,30};
		System.out.println("bytes="+MoreMath.BuildShortBE(bytes, 0) );
	}

}
