/*
 * Stand-in for the storage data agent "ssda", the storage service that commands RAID controllers.
 * It commands no device: it answers from a small inventory file of one controller and its disks
 * (system property ssda.inventory, default stubs/inventory.xml), prints each command it carries out
 * and keeps them in order.
 */
package com.selnenia.oma.da;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StorageDataAgent
{
  private static final StorageDataAgent instance = new StorageDataAgent();
  private static final String FAILED = "1";

  private final List<String> commands = new ArrayList<String>();

  public static StorageDataAgent getInstance()
  {
    return instance;
  }

  public synchronized List<String> getCommands()
  {
    return new ArrayList<String>(commands);
  }

  public synchronized String execute(String[] argv)
  {
    String command = String.join(" ", argv);
    System.out.println("ssda: " + command.replaceAll("(Passphrase=)\\S*", "$1****"));
    commands.add(command);
    try
    {
      Element inventory = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(System.getProperty("ssda.inventory", "stubs/inventory.xml"))).getDocumentElement();
      String omacmd = argument(argv, "omacmd");
      StringBuilder answer = new StringBuilder("<OMA>");
      String status = "0";
      if (omacmd == null) {
        status = FAILED;
      }
      else if (omacmd.equals("sendPassThruCmdToDCSIF") && "get".equals(argument(argv, "param0")))
      {
        for (String id : String.valueOf(argument(argv, "param1")).split(":"))
        {
          Element object = find(inventory, id);
          if (object != null) {
            answer.append(toXml(object));
          }
        }
      }
      else if (omacmd.equals("getController"))
      {
        Element controller = find(inventory, argument(argv, "ControllerOID"));
        if (controller == null) {
          status = FAILED;
        } else {
          answer.append(toXml(controller));
        }
      }
      else
      {
        for (String arg : argv)
        {
          if ((arg == null) || !(arg.startsWith("ControllerOID=") || arg.startsWith("ArrayDiskOID=") || arg.startsWith("IDList="))) {
            continue;
          }
          for (String id : arg.substring(arg.indexOf('=') + 1).split(":"))
          {
            if (find(inventory, id) == null) {
              status = FAILED;
            }
          }
        }
      }
      return answer.append("<SMStatus>").append(status).append("</SMStatus></OMA>").toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("ssda: cannot answer " + command, e);
    }
  }

  private static String argument(String[] argv, String name)
  {
    for (String arg : argv)
    {
      if ((arg != null) && arg.startsWith(name + "=")) {
        return arg.substring(name.length() + 1);
      }
    }
    return null;
  }

  private static Element find(Element inventory, String id)
  {
    for (Node node = inventory.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element)
      {
        Element object = (Element)node;
        if (id != null && (id.equals(text(object, "ObjID")) || id.equals(text(object, "Nexus")))) {
          return object;
        }
      }
    }
    return null;
  }

  private static String text(Element object, String name)
  {
    NodeList nodes = object.getElementsByTagName(name);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
  }

  private static String toXml(Element object) throws Exception
  {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter out = new StringWriter();
    transformer.transform(new DOMSource(object), new StreamResult(out));
    return out.toString();
  }
}
