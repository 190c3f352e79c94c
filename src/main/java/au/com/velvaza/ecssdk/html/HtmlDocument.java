/*
 * Builds a whole HTML page as an html element that holds one head and one body, both created with
 * the document and attached in that order by the constructor. Plain add and addToBody both send
 * elements into the body, and addToHead targets the head. toString renders the full markup through
 * getHtml.
 */
package au.com.velvaza.ecssdk.html;

import java.util.Enumeration;

public class HtmlDocument extends HtmlContainer
{
	HtmlHead head = new HtmlHead();
	HtmlBody body = new HtmlBody();

	public HtmlBody getBody() {
		return body;
	}

	public String toString() {
		return getHtml();
	}

	public HtmlDocument()
	{
		// super.add is needed here because this class's own add would put head and body inside the
		// body.
		super.add(head);
		super.add(body);
	}

	public void add(HtmlElement element)
	{
		body.add(element);
	}

	public void addToHead(HtmlElement element)
	{
		head.add(element);
	}

	public void addNameSpace(String nameSpace)
	{
		setAttribute("xmlns:" + nameSpace);
	}
	
	public void setTitle(String title)
	{
		// Removes title elements found in the head before appending the new one, so the new title
		// takes the place of earlier ones.
		Enumeration contents = head.getContainedElements();
		HtmlElement element = null;
		while(contents.hasMoreElements())
		{
			element = (HtmlElement) contents.nextElement();
			if(element instanceof HtmlTitle)
			{
				head.remove(element);
			}
		}
		
		head.add(new HtmlTitle(title));
	}

	protected String getHtmlTagName()
	{
		return "html";
	}

	public void addToBody(HtmlElement element) {
		body.add(element);
	}

	public HtmlHead getHead() {
		return head;
	}
}
