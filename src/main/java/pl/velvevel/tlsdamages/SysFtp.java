package pl.velvevel.tlsdamages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Klasa odpowiedzialna za obsługę połączenia FTP
 */
public class SysFtp extends FTPClient {

	/**
	 * Pola przechowujące dane na temat połączenia FTP
	 */
	String errors, host, user, password;
	int port;

	/**
	 * Konstruktor klasy przyjmujący dane połączenia FTP
	 */
	public SysFtp(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Metoda odpowiedzialna za nawiązanie połączenia z FTP
	 * 
	 * @return nawiązanie połącznia zakone czyli true lub nieudane nawiązanie
	 *         połączenia, czyli false
	 */
	public boolean connect() {
		boolean success = false;
		// The error text is reset on every attempt, and later failures in the same session append
		// to it.
		this.errors = "";

		try {
			connect(InetAddress.getByName(host), port);
			try {
				int reply = getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					this.errors += "Connect failed: " + this.getReplyString();
				} else if (!login(user, password)) {
					this.errors += "Login failed: " + this.getReplyString();

				} else if (!setFileType(FTP.BINARY_FILE_TYPE)) {
					this.errors += "Setting binary file type failed.";

					logout();
					disconnect();
				} else {
					this.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
					success = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.errors += "Other error2: " + e.getMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errors += "Other error3: " + e.getMessage();
		}
		return success;
	}

	/**
	 * Metoda kończąca połączenie z FTP
	 */
	@Override
	public void disconnect() {
		// QUIT is sent before the socket closes. Exceptions are swallowed, so the finally blocks
		// that call this never throw.
		try {
			try {
				super.logout();
			} finally {
				super.disconnect();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Metoda pobierająca pliki z FTP
	 * 
	 * @param remoteDir
	 *            nazwa katalogu na FTP z którego pliki są pobierane
	 * @param localDir
	 *            nazwa katalogu lokalnego w którym pliki mają być zapisane
	 * @return udane pobranie plików czyli true lub nieudane pobranie czyli
	 *         false
	 */
	public boolean downloadFiles(String remoteDir, final String localDir) {
		try {
			boolean success = false;
			try {
				if (!isConnected() && !connect())
					return success;
				if (!changeWorkingDirectory(remoteDir))
					return success;
				FTPFile[] ftpFiles = listFiles();
				for (final FTPFile ftpFile : ftpFiles) {
					if (ftpFile.isFile()) {
						// Names that would land outside localDir, or in a subfolder of it, are
						// skipped rather than failing the whole download.
						if (!isInLocalDir(localDir, ftpFile.getName()))
							continue;
						FileOutputStream localFileOutputStream = new FileOutputStream(localDir
								+ ftpFile.getName());
						try {
							if (!retrieveFile(ftpFile.getName(), localFileOutputStream))
								return success;
						} finally {
							localFileOutputStream.close();
						}
					}
				}
				success = true;

			} catch (Exception e) {
				errors += e.getMessage();
			}
			return success;
		} finally {
			if (isConnected())
				disconnect();

		}
	}

	/**
	 * Metoda wysyłająca pliki na FTP
	 * 
	 * @param remoteDir
	 *            nazwa katalogu na FTP do którego mają zostać wysłane pliki
	 * @param localFilePath
	 *            ścieżka lokalna do pliku który ma zostać wysłany
	 * @param removeLocalFile
	 *            czy ma zostać usunięty plik po wysłaniu
	 * @return udane wysłanie plików czyli true lub nieudane wysłanie czyli
	 *         false
	 */
	public boolean uploadFile(String remoteDir, String localFilePath,
			boolean removeLocalFile) {
		try {
			boolean success = false;
			try {
				if (!isConnected())
					connect();
				if (!changeWorkingDirectory(remoteDir)) // wejść do remoteDir
					return success;
				File localFile = new File(localFilePath);
				if (localFile == null)
					return success;
				// The local file is opened first, so a missing one leaves the remote file in place.
				FileInputStream localFileInputStream = new FileInputStream(localFile);
				boolean response;
				try {
					// Removes any remote file of the same name before storing. The result is ignored,
					// so a missing remote file does not stop the upload.
					this.deleteFile(localFile.getName());
					response = storeFile(localFile.getName(), localFileInputStream);
				} finally {
					localFileInputStream.close();
				}
				// The local copy is deleted only when the server reported the store as accepted.
				if (response && removeLocalFile)
					localFile.delete();
				success = response;
			} catch (Exception e) {
				errors += e.getMessage();
				e.printStackTrace();
			}
			return success;
		} finally {
			if (isConnected())
				disconnect();

		}
	}

	/**
	 * Accepts a name only if it resolves to a direct child of localDir. localDir is joined to the
	 * name as-is, so it must end with a separator. The "x" suffix makes getParentFile return
	 * localDir itself. For example, "/data/in/" with "a.txt" gives parent /data/in, which matches,
	 * while "../a.txt" gives parent /data and is skipped.
	 */
	private static boolean isInLocalDir(String localDir, String name)
			throws IOException {
		File base = new File(localDir + "x").getCanonicalFile()
				.getParentFile();
		File target = new File(localDir + name).getCanonicalFile();
		return base != null && base.equals(target.getParentFile());
	}

	/**
	 * Metoda zwraca wszystkie błędy przy nawiązaniu połączenia
	 * 
	 * @return błędy
	 */
	public String getErrors() {
		return errors;
	}

}
