package ilog.odms.ide.server.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

/**
 * Every icon constant is built when this class loads, and each one calls getBundle(). So the class
 * must not be touched before ServerUIPlugin has started, or getDefault() returns null and class
 * initialization fails.
 */
@SuppressWarnings("restriction")
public class ServerUIImages {
	/**
	 * The path where all the icons are stored
	 */
	public static final IPath ICONS_PATH = new Path("$nl$/icons/full"); //$NON-NLS-1$

	// type
	public static final String T_ACTIONS = "actions16"; //$NON-NLS-1$
	public static final String T_OBJ = "obj16"; //$NON-NLS-1$

	// Application icons
	public static final ImageDescriptor APPLICATION = createUnManagedCached(
			T_OBJ, "application.png"); //$NON-NLS-1$
	public static final ImageDescriptor APPLICATION_WITHJOBS = createUnManagedCached(
			T_OBJ, "applicationwithjobs.png"); //$NON-NLS-1$
	public static final ImageDescriptor REMOVE_APPLICATION = createUnManagedCached(
			T_OBJ, "removeapp.png"); //$NON-NLS-1$
	public static final ImageDescriptor CLEAR_JOB_OK = createUnManagedCached(T_OBJ,
			"clearjobok.png"); //$NON-NLS-1$

	// Server icons
	public static final ImageDescriptor SERVER = createUnManagedCached(T_OBJ,
			"servers.png"); //$NON-NLS-1$
	public static final ImageDescriptor SERVER_OK = createUnManagedCached(T_OBJ,
			"serverok.png"); //$NON-NLS-1$
	public static final ImageDescriptor SERVER_NOTOK = createUnManagedCached(T_OBJ,
			"servernotok.png"); //$NON-NLS-1$
	public static final ImageDescriptor SERVER_DEFAULT = createUnManagedCached(
			T_OBJ, "server_default.png"); //$NON-NLS-1$

	// Job icons
	public static final ImageDescriptor JOB = createUnManagedCached(T_OBJ, "job.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_OK = createUnManagedCached(T_OBJ, "jobok.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_USER = createUnManagedCached(T_OBJ,
			"jobuser.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_REMOVE = createUnManagedCached(T_OBJ,
			"jobremove.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_CANCEL = createUnManagedCached(T_OBJ,
			"jobcancel.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_REFRESH = createUnManagedCached(T_OBJ,
			"jobrefresh.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_RUNNING = createUnManagedCached(T_OBJ,
			"jobrunning.png"); //$NON-NLS-1$
	public static final ImageDescriptor JOB_NOTOK = createUnManagedCached(T_OBJ,
			"jobnotok.png"); //$NON-NLS-1$

	// Actions icons
	public static final ImageDescriptor RUN_ON_SERVER = createUnManagedCached(
			T_ACTIONS, "runonserver.png"); //$NON-NLS-1$
	public static final ImageDescriptor RUN_DEFAULT_ON_SERVER = createUnManagedCached(
			T_ACTIONS, "rundefaultonserver.png"); //$NON-NLS-1$
	public static final ImageDescriptor NEW_SERVER = createUnManagedCached(T_ACTIONS,
			"new_server.png"); //$NON-NLS-1$
	public static final ImageDescriptor RESTORE_RESULTS = createUnManagedCached(
			T_ACTIONS, "restoreresults.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SERVER_REFRESH = createUnManagedCached(T_ACTIONS,
			"refresh.png");  //$NON-NLS-1$
	public static final ImageDescriptor DESC_SERVER_OPENHTML = createUnManagedCached(T_ACTIONS,
			"openhtml.png");  //$NON-NLS-1$

	/**
	 * Wraps a descriptor and keeps its ImageData after the first successful read, so later calls
	 * skip reloading the file. It has no synchronization, and a null result is not cached, so a
	 * null result is fetched again on the next call.
	 */
	private static final class CachedImageDescriptor extends ImageDescriptor {
		private final ImageDescriptor fDescriptor;
		private ImageData fData;

		public CachedImageDescriptor(ImageDescriptor descriptor) {
			fDescriptor = descriptor;
		}

		@Override
		public ImageData getImageData() {
			if (fData == null) {
				fData = fDescriptor.getImageData();
			}
			return fData;
		}
	}

	/**
	 * Passes true, so a missing icon file gives the platform's missing-image descriptor instead of
	 * null.
	 */
	public static ImageDescriptor createUnManagedCached(String prefix, String name) {
		return new CachedImageDescriptor(create(prefix, name, true));
	}

	/**
	 * Creates an image descriptor scaled to the specified size. 
	 */
	public static ImageDescriptor createUnManagedCached(String prefix, String name, int size) {
		return new CachedImageDescriptor(create(prefix, name, true, size));
	}

	/**
	 * Returns an image descriptor from the image file where the prefix is the
	 * icon group type( ex. 'obj16') and name is the name of the image.
	 */
	public static ImageDescriptor create(String prefix, String name,
			boolean useMissingImageDescriptor) {
		// Resolves, for example, prefix "obj16" and name "job.png" to
		// "$nl$/icons/full/obj16/job.png". FileLocator.find replaces the $nl$ segment with
		// locale-specific folders before falling back to the plain path.
		IPath path = ICONS_PATH.append(prefix).append(name);
		return createImageDescriptor(getBundle(), path, useMissingImageDescriptor);
	}

	/**
	 * Returns an image descriptor from the image file where the prefix is the
	 * icon group type( ex. 'obj16') and name is the name of the image.
	 */
	public static ImageDescriptor create(String prefix, String name,
			boolean useMissingImageDescriptor, int size) {
		IPath path = ICONS_PATH.append(prefix).append(name);
		return createImageDescriptor(getBundle(), path, size, useMissingImageDescriptor);
	}

	protected static Bundle getBundle() {
		return ServerUIPlugin.getDefault().getBundle();
	}

	/**
	 * Returns an image descriptor for an image file at the location specified
	 * relative to the specified plug-in. If there is no such file, returns the
	 * missing image descriptor when requested, <code>null</code> otherwise.
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle,
			IPath path, boolean useMissingImageDescriptor) {
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		if (useMissingImageDescriptor) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return null;
	}

	/**
	 * Returns a scaled image descriptor for an image file at the location
	 * specified relative to the specified plug-in. If there is no such file,
	 * returns the missing image descriptor when requested, <code>null</code>
	 * otherwise.
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle,
			IPath path, int size, boolean useMissingImageDescriptor) {
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			// The URL found here only proves the file exists; scale() looks the file up again
			// itself, and a failed scale falls back like a missing file.
			ImageDescriptor scaled = scale(bundle, path, size);
			if (scaled != null)
				return scaled;
		}
		if (useMissingImageDescriptor) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return null;
	}

	/**
	 * Return a scaled ImageDescriptor
	 */
	public static ImageDescriptor scale(Bundle bundle, IPath path, int size) {
		try {
			// The image is stretched to a size-by-size square, so the aspect ratio is not kept. If
			// ImageIO has no reader for the format, read() returns null, and the resulting
			// exception is caught below. Reading from the URL closes its stream.
			java.awt.Image image = ImageIO.read(FileLocator.find(bundle, path, null)).getScaledInstance(size,
					size,
					java.awt.Image.SCALE_SMOOTH);
			// Uses a 4-byte ABGR image so the icon's transparency survives the redraw.
			BufferedImage bi = new BufferedImage(size, size,
					BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g = bi.createGraphics();
			g.drawImage(image, 0, 0, null);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Re-encodes the image as PNG in memory, because SWT cannot take an AWT image directly
			// and must decode from a stream.
			ImageIO.write(bi, "png", stream); //$NON-NLS-1$

			stream.close();
			InputStream is = new ByteArrayInputStream(stream.toByteArray());
			// The SWT Image is created with a null device, so it binds to the current display.
			// That means this must run where a display exists. The Image is wrapped here and never
			// disposed.
			return ImageDescriptor
					.createFromImage(new org.eclipse.swt.graphics.Image(null,
							is));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// A failed scale returns null; createImageDescriptor then gives the missing-image
		// descriptor when asked for it.
		return null;
	}
}
