/*
 * Collects message texts of three kinds (required, optional and links) under one name, and renders
 * them either as plain text or as an HTML block. Callers append texts in any order. The has*
 * checks report which lists are non-empty, and toHtml uses them to decide which headed, bulleted
 * sections it emits.
 */
package com.gallarel.util;

import java.util.ArrayList;
import java.util.List;

public class LogMessage {
	
	private String name;
	
	private final List<String> requiredMessages = new ArrayList<String>();	
	private final List<String> optionalMessages = new ArrayList<String>();
	private final List<String> linkMessages = new ArrayList<String>();
	
	public void appendToMessage(String msg)	{
		requiredMessages.add(msg);
	}
	
	public void appendOptional(String msg)	{
		optionalMessages.add(msg);
	}
	
	public void appendLink(String msg) {
		linkMessages.add(msg);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean hasRequired() {
		return (requiredMessages.size() > 0) ? true : false; 
	}
	
	public boolean hasOptional() {
		return (optionalMessages.size() > 0) ? true : false; 
	}
	
	public boolean hasLinks() {
		return (linkMessages.size() > 0) ? true : false; 
	}
	
	public boolean hasMessages() {
		return (hasRequired() || hasOptional() || hasLinks());
	}
	
	public String toString() 
	{
		// Only required messages are used here, and null (not "") is returned when there are none.
		// For example, "a" then "b" gives "a<br>b", because the separator is added only once the
		// builder already holds text.
		if(requiredMessages.size() > 0) {
			StringBuilder sb = new StringBuilder("");
			
			for ( int i = 0; i < requiredMessages.size(); i++ ) {               
				if(sb.length() > 0)
					sb.append("<br>");
				sb.append(requiredMessages.get(i));
			}              
			
			return sb.toString();		
		}
		else 
			return null;
	}
	
	public String toHtml() 
	{
		StringBuilder sb = new StringBuilder("");
		
		//Insert name in bold
		if(hasMessages())
			sb.append("<FONT SIZE=+2><B>" + getName() + "</B></FONT><BR>");
		
		//Insert required
		if (hasRequired()) {
			sb.append("<font color=#800B06><B>Required Fix</B></font>");
			sb.append("<ul>");
			for ( int i = 0; i < requiredMessages.size(); i++ ) {
				sb.append("<li>" + requiredMessages.get(i));
			}
			sb.append("</ul>");
		}
		//Insert optional
		if(hasOptional()) {
			sb.append("<font color=#0E2F66><B>Optional Fix</B></font>");
			sb.append("<ul>");
			for ( int i = 0; i < optionalMessages.size(); i++ ) {
				sb.append("<li>" + optionalMessages.get(i));
			}
			sb.append("</ul>");
		}
		//Insert please check link
		if(hasLinks()) {
			// Unlike the fixed headings of the other two sections, this heading comes from the
			// resource lookup.
			sb.append(Res.get("PleaseCheckLinkMsg"));
			sb.append("<ul>");
			for ( int i = 0; i < linkMessages.size(); i++ ) {
				sb.append("<li>" + linkMessages.get(i));
			}
			sb.append("</ul>");
		}
		
		return sb.toString();		
	}
}
