// Stand-in for the upload servers' FTP (www.portal-one.example and www.portal-two.example, which stubs/hosts
// points here): Apache FtpServer (the served org.apache.ftpserver:ftpserver-core) on 127.0.0.1:21 with the
// account the app logs in with, its home the stand-in's storage (StandInStorage), where the app puts its
// files in /Upload/. Started with the web-service stand-in. As WebServiceState asks, it refuses every
// file (ftpRefuse) or drops the session once a file passes a number of bytes (ftpDropAfter).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.AuthorizationRequest;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WriteRequest;

class FtpStandIn {

	static final String USER = "FTP_USER", PASSWORD = "FTP_PASSWORD";

	private static FtpServer server;

	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.getInteger("standin.ftp.port", 21));
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());

		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(StandInStorage.root().getPath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new ConcurrentLoginPermission(0, 0));
		authorities.add(new TransferRatePermission(0, 0));
		authorities.add(new Authority() {
			public boolean canAuthorize(AuthorizationRequest request) {
				return request instanceof WriteRequest;
			}

			public AuthorizationRequest authorize(AuthorizationRequest request) {
				return state().ftpRefuse ? null : request;
			}
		});
		user.setAuthorities(authorities);
		factory.setUserManager(new UserManager() {
			public User getUserByName(String name) {
				return name.equals(USER) ? user : null;
			}

			public String[] getAllUserNames() {
				return new String[] {USER};
			}

			// Deleting and saving are ignored: the one account, with its password and home, stays
			// as built here, while a user manager that stores its users would remove or keep the
			// change.
			public void delete(String name) {
			}

			public void save(User u) {
			}

			public boolean doesExist(String name) {
				return name.equals(USER);
			}

			public User authenticate(Authentication authentication) throws AuthenticationFailedException {
				if (authentication instanceof UsernamePasswordAuthentication
						&& USER.equals(((UsernamePasswordAuthentication) authentication).getUsername())
						&& PASSWORD.equals(((UsernamePasswordAuthentication) authentication).getPassword())) {
					return user;
				}
				throw new AuthenticationFailedException("Authentication failed");
			}

			public String getAdminName() {
				return "admin";
			}

			// No name counts as admin, not even the one getAdminName gives.
			public boolean isAdmin(String name) {
				return false;
			}
		});

		NativeFileSystemFactory files = new NativeFileSystemFactory();
		factory.setFileSystem(u -> dropping(files.createFileSystemView(u)));
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("drop", new DefaultFtplet() {
			@Override
			public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) {
				// A file cut off by the drop ends the session too, as a dropped line does.
				boolean cut = request.getCommand().equals("STOR") && reply.getCode() >= 400 && state().ftpDropAfter > 0;
				return cut ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		server = factory.createServer();
		server.start();
	}

	private static WebServiceState state() {
		try {
			return WebService.start().state();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's files, whose upload streams break once ftpDropAfter bytes have gone in. */
	private static FileSystemView dropping(FileSystemView view) {
		return (FileSystemView) Proxy.newProxyInstance(FtpStandIn.class.getClassLoader(), new Class<?>[] {FileSystemView.class},
				(proxy, method, args) -> {
					Object result = invoke(view, method, args);
					return result instanceof FtpFile ? droppingFile((FtpFile) result) : result;
				});
	}

	private static FtpFile droppingFile(FtpFile file) {
		return (FtpFile) Proxy.newProxyInstance(FtpStandIn.class.getClassLoader(), new Class<?>[] {FtpFile.class},
				(proxy, method, args) -> {
					Object result = invoke(file, method, args);
					if (!method.getName().equals("createOutputStream")) {
						return result;
					}
					OutputStream out = (OutputStream) result;
					long limit = state().ftpDropAfter;
					return limit <= 0 ? out : new OutputStream() {
						long written;

						@Override
						public void write(int b) throws IOException {
							write(new byte[] {(byte) b}, 0, 1);
						}

						@Override
						public void write(byte[] b, int off, int len) throws IOException {
							if (written + len > limit) {
								throw new IOException("connection dropped");
							}
							written += len;
							out.write(b, off, len);
						}

						@Override
						public void close() throws IOException {
							out.close();
						}
					};
				});
	}

	private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
