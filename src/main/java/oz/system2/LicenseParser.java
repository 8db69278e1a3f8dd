/*
 * Reads a license XML stream into a LicenseSection. parse2 builds a DOM with the configured
 * builder and hands it to parseSection. parseSection requires the root element OZ-LICENSE and
 * copies every attribute of a child whose name starts with the product into a section. It also
 * passes each element under CERTIFICATE-CHAIN to LicenseVerifier as a certificate. The section is
 * registered with LicenseRegistry before it is returned, and the certificates are kept statically,
 * so verification has to follow this parse.
 */
package oz.system2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class LicenseParser {

	private LicenseSection parseSection(Document document, String product,
			String version) {
		LicenseSection section = null;
		Element element = document.getDocumentElement();
		String name = element.getNodeName();
		if (name == null)
			return null;

		if (!name.equals("OZ-LICENSE"))
			return null;

		Hashtable<String, LicenseSection> sections = new Hashtable<String, LicenseSection>();
		NodeList nodes = element.getChildNodes();
		int n = nodes.getLength();
		for (int i = 0; i < n; i++) {
			Node item = nodes.item(i);
			// When several children match the product prefix, each replaces the last and the final
			// one wins; the section is named by the product argument, not the element name.
			if (item.getNodeName().startsWith(product)) {
				section = new LicenseSection(product);
				NamedNodeMap attrs = item.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					Node attr = attrs.item(j);
					section.addAttribute(attr.getNodeName(),
							attr.getNodeValue());
				}
				sections.put(product, section);
				continue;
			}
			if ("CERTIFICATE-CHAIN".equals(item.getNodeName())) {
				NodeList certs = item.getChildNodes();
				for (int k = 0; k < certs.getLength(); k++) {
					// Only element children are read, so text nodes such as whitespace between
					// certificates are skipped.
					if (!(certs.item(k) instanceof Element))
						continue;
					Element elem = (Element) certs.item(k);
					LicenseVerifier.setCertificatePem(elem.getAttribute("NAME"),
							elem.getAttribute("VALUE"));
				}
			}
		}

		if (section == null)
			return null;

		LicenseRegistry.register(section);

		return section;
	}

	public LicenseSection parse2(InputStream is, String product, String version) {
		LicenseSection section = null;
		try {
			DocumentBuilder builder;
			builder = XmlFactories.newDocumentBuilder();
			Document document = builder.parse(is);
			section = parseSection(document, product, version);
		} catch (IOException e) {
		} catch (SAXException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return section;
	}
}
