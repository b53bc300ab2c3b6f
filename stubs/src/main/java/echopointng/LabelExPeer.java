/*
 * Stand-in for the EchoPointNG peer of LabelEx, which no registry serves.
 */
package echopointng;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.syncpeer.LabelPeer;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Renders a LabelEx as a Label, with a line break for each newline of its text when it interprets
 * newlines.
 */
public class LabelExPeer extends LabelPeer {

	public void renderHtml(RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component) {
		Node last = parentNode.getLastChild();
		super.renderHtml(rc, update, parentNode, component);
		if (((LabelEx) component).isIntepretNewlines()) {
			for (Node n = last == null ? parentNode.getFirstChild() : last.getNextSibling(); n != null; n = n.getNextSibling()) {
				breakLines(n);
			}
		}
	}

	private static void breakLines(Node node) {
		if (node instanceof Text) {
			String[] lines = node.getNodeValue().split("\n", -1);
			for (int i = 1; i < lines.length; i++) {
				node.getParentNode().insertBefore(node.getOwnerDocument().createTextNode(lines[i - 1]), node);
				node.getParentNode().insertBefore(node.getOwnerDocument().createElement("br"), node);
			}
			node.setNodeValue(lines[lines.length - 1]);
		} else {
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				breakLines(n);
			}
		}
	}
}
