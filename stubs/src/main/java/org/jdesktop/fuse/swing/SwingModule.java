/*
 * Stand-in for the org.jdesktop.fuse library (resource injection), not served by Maven Central.
 * The Swing module: type loaders for the AWT and Swing types the project's @InjectedResource
 * fields have. Text formats in the theme and image property files:
 *   Color          #rrggbb, #aarrggbb, or r,g,b or r,g,b,a (0-255)
 *   Font           name-STYLE-size, as java.awt.Font.decode reads it (e.g. Arial-BOLD-12)
 *   GradientPaint  x1,y1 | color1 | x2,y2 | color2
 *   Insets         top,left,bottom,right
 *   Dimension      width,height
 *   Rectangle      x,y,width,height
 *   Point          x,y
 *   BufferedImage, Image, ImageIcon, Icon
 *                  a classpath path: absolute ("/images/a.png") or relative to the folder of a
 *                  loaded property file
 */
package org.jdesktop.fuse.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.TypeLoader;
import org.jdesktop.fuse.TypeLoaderFactory;

public class SwingModule {
	private static final Logger log = Logger.getLogger(SwingModule.class);

	public SwingModule() {
	}

	/**
	 * Registers the loaders with TypeLoaderFactory. ResourceInjector.addModule calls this.
	 */
	public void configure() {
		TypeLoaderFactory.addTypeLoader(new TypeLoader<Color>(Color.class) {
			public Color loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : parseColor(value);
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<Font>(Font.class) {
			public Font loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : Font.decode(value.trim());
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<GradientPaint>(GradientPaint.class) {
			public GradientPaint loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				if (value == null) {
					return null;
				}
				String[] parts = value.split("\\|");
				if (parts.length != 4) {
					throw new IllegalArgumentException("GradientPaint needs x1,y1 | color1 | x2,y2 | color2: " + value);
				}
				int[] p1 = numbers(parts[0], 2);
				int[] p2 = numbers(parts[2], 2);
				return new GradientPaint(p1[0], p1[1], parseColor(parts[1]), p2[0], p2[1], parseColor(parts[3]));
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<Insets>(Insets.class) {
			public Insets loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				if (value == null) {
					return null;
				}
				int[] n = numbers(value, 4);
				return new Insets(n[0], n[1], n[2], n[3]);
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<Dimension>(Dimension.class) {
			public Dimension loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				if (value == null) {
					return null;
				}
				int[] n = numbers(value, 2);
				return new Dimension(n[0], n[1]);
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<Rectangle>(Rectangle.class) {
			public Rectangle loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				if (value == null) {
					return null;
				}
				int[] n = numbers(value, 4);
				return new Rectangle(n[0], n[1], n[2], n[3]);
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<Point>(Point.class) {
			public Point loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				if (value == null) {
					return null;
				}
				int[] n = numbers(value, 2);
				return new Point(n[0], n[1]);
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<BufferedImage>(BufferedImage.class, Image.class) {
			public BufferedImage loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				URL url = findImage(name, value);
				if (url == null) {
					return null;
				}
				try {
					return ImageIO.read(url);
				} catch (IOException e) {
					log.warn("Could not read image " + url + " for resource '" + name + "'", e);
					return null;
				}
			}
		});
		TypeLoaderFactory.addTypeLoader(new TypeLoader<ImageIcon>(ImageIcon.class, Icon.class) {
			public ImageIcon loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				URL url = findImage(name, value);
				return url == null ? null : new ImageIcon(url);
			}
		});
	}

	private static URL findImage(String name, String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		URL url = ResourceInjector.findResource(value.trim());
		if (url == null) {
			log.warn("Image not found for resource '" + name + "': " + value);
		}
		return url;
	}

	private static Color parseColor(String text) {
		text = text.trim();
		if (text.startsWith("#")) {
			long v = Long.parseLong(text.substring(1), 16);
			if (text.length() == 9) {
				return new Color((int) v, true);
			}
			return new Color((int) v);
		}
		int[] n = numbers(text, -1);
		if (n.length == 3) {
			return new Color(n[0], n[1], n[2]);
		}
		if (n.length == 4) {
			return new Color(n[0], n[1], n[2], n[3]);
		}
		throw new IllegalArgumentException("Not a colour: " + text);
	}

	/**
	 * Splits comma separated integers; count is the number wanted, or -1 for any.
	 */
	private static int[] numbers(String text, int count) {
		String[] parts = text.split(",");
		if (count >= 0 && parts.length != count) {
			throw new IllegalArgumentException(count + " numbers expected: " + text);
		}
		int[] n = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			n[i] = Integer.parseInt(parts[i].trim());
		}
		return n;
	}
}
