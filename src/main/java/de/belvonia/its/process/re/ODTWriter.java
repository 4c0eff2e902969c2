package de.belvonia.its.process.re;

import de.belvonia.its.process.ItsODTDocumentType;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes XML content into ODT archives.
 */
public class ODTWriter {

	private Transformer transformer;

	public ODTWriter() {
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each entry of source into target, swapping in xml as content.xml. Source and target
	 * must be different files, because target is truncated before source is opened.
	 */
	public void writeXML(URI source, URI target, String xml,
			ItsElementManager mgr) throws Exception {

		File content = File.createTempFile("content", ".xml");
		Util.writeToDisk(content.getAbsolutePath(), xml);

		ODTFileWriter zipWriter = new ODTFileWriter();
		zipWriter.beginZip(new File(target.getPath()));

		ZipInputStream zis = new ZipInputStream(new FileInputStream(
				source.getPath()));
		try {

			ZipEntry next = zis.getNextEntry();

			while (next != null) {
				if ("content.xml".equals(next.getName())) {

					// A fresh entry carries only the new size, not the old entry's compressed size or
					// CRC.
					ZipEntry contentXML = new ZipEntry("content.xml");
					FileInputStream fis = new FileInputStream(content);
					contentXML.setSize(fis.getChannel().size());
					fis.close();

					zipWriter.replace(contentXML, content);
				} else {
					try {
						// A failing entry is printed and copying moves on, so the archive is still
						// finished.
						zipWriter.insert(next, zis);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				next = zis.getNextEntry();
			}
		} finally {
			zis.close();
			zipWriter.endZip();
		}
	}

	/**
	 * FLATODT writes the DOM straight to target. Otherwise origResource is rebuilt into a
	 * temporary archive that then replaces it; target is used only in the FLATODT case. A failure
	 * leaves origResource as it was and is thrown.
	 */
	public void writeXML(Node rootDocument, String target,
			ItsODTDocumentType type, String origResource, ItsElementManager mgr)
					throws IOException, TransformerException {

		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		boolean mgrInserted = false;

		if (ItsODTDocumentType.FLATODT.equals(type)) {
			File f = new File(target);
			if (!f.exists()) {
				f.createNewFile();
			}
			transformer.transform(new DOMSource(rootDocument), new StreamResult(
					f));
		} else {

			File f = File.createTempFile("content", "xml");
			if (f.exists()) {
				/**
				 * Write the new content.xml to a temporary file on the disk
				 * and rebuild the archive with it
				 */
				ZipInputStream zis = new ZipInputStream(new FileInputStream(
						origResource));
				try {

					String extension = ".odt";

					File tempZip = File.createTempFile("tmp_odt", extension);
					File tempContent = File.createTempFile("content", ".xml");

					transformer.transform(new DOMSource(rootDocument),
							new StreamResult(tempContent));

					ODTFileWriter zipWriter = new ODTFileWriter();
					zipWriter.beginZip(tempZip);

					ZipEntry next = zis.getNextEntry();

					while (next != null) {
						if ("content.xml".equals(next.getName())) {

							ZipEntry contentXML = new ZipEntry("content.xml");
							FileInputStream fis = new FileInputStream(
									tempContent);
							contentXML.setSize(fis.getChannel().size());
							fis.close();

							zipWriter.replace(contentXML, tempContent);
						} else {
							try {
								zipWriter.insert(next, zis);

								// Serialize the manager
								if (mgr != null && !mgrInserted) {
									ZipEntry serial = new ZipEntry("its.ser");
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									ObjectOutputStream oos = new ObjectOutputStream(
											baos);
									oos.writeObject(mgr);
									oos.flush();
									oos.close();
									zipWriter.insert(serial, new ByteArrayInputStream(baos
											.toByteArray()));
									
									mgrInserted = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
						}
						next = zis.getNextEntry();
					}
					zis.close();
					zipWriter.endZip();
					// replace the old ODT archive with the rebuilt one
					File orig = new File(origResource);
					// Reached only after endZip succeeded; any earlier exception keeps the
					// original.
					Files.move(tempZip.toPath(), orig.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (

						Exception e)

				{
					e.printStackTrace();
					throw new IOException(e);
				} finally {
					zis.close();
				}
			}
		}
	}

	/**
	 * Writes one zip entry at a time. Call beginZip before insert or replace, and endZip to finish
	 * the archive.
	 */
	protected static class ODTFileWriter {

		private ZipOutputStream zos;

		/**
		 * Insert new entry
		 * 
		 * @param entry
		 * @param zis
		 * @throws Exception
		 */
		public void insert(ZipEntry entry, InputStream zis) throws Exception {

			zos.putNextEntry(entry);

			byte[] b = new byte[4096];
			int len = 0;
			// A ZipInputStream returns -1 at the end of the current entry, so exactly one entry is
			// copied.
			while ((len = zis.read(b)) != -1) {
				zos.write(b, 0, len);
			}
			zos.closeEntry();
		}

		/**
		 * Writes the given file as content of the given zip entry.
		 * 
		 * @param entry
		 * @param f
		 * @return
		 * @throws Exception
		 */
		public boolean replace(ZipEntry entry, File f) throws Exception {
			// The entry is left open; the next putNextEntry or close ends it. Always returns
			// false.
			zos.putNextEntry(entry);

			FileInputStream fis = new FileInputStream(f);
			byte[] buffer = new byte[4096];
			int len = -1;
			while ((len = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, len);
			}

			fis.close();
			zos.flush();

			return false;
		}

		public void beginZip(File target) throws Exception {
			zos = new ZipOutputStream(new FileOutputStream(target));
		}

		public void endZip() throws Exception {
			zos.flush();
			zos.close();
		}
	}
}
