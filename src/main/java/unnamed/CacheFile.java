/*
 * File subclass for the image disk cache. Its size and deletion cover a whole directory tree, and
 * it orders files by last-modified time. listChildren wraps each entry as a CacheFile, so length
 * and delete recurse through these same overrides. The modified time is read from disk once and
 * kept in cachedModified, which touch also updates; compareTo sorts on it, so sorting puts the
 * oldest files first.
 */
package unnamed;

import java.io.File;

final class CacheFile extends File {
	/**
	 * -1 means not yet read. After the first lastModified call, later disk changes are not seen
	 * unless touch runs.
	 */
	private long cachedModified;

	private CacheFile(File parent, String child) {
		super(parent, child);
		this.cachedModified = -1;
	}

	public CacheFile(String filename) {
		super(filename);
		this.cachedModified = -1;
	}

	public CacheFile(String dirPath, String filename) {
		super(dirPath, filename);
		this.cachedModified = -1;
	}

	public final CacheFile[] listChildren() {
        CacheFile[] r = null;
		// Returns null when list() does, as for a plain file or an unreadable directory; otherwise
		// returns one CacheFile per name.
		String[] filenames = this.list();
        if (filenames == null) {
            return r;
        } else {
            int length = filenames.length;
            r = new CacheFile[length];

            for (int i = 0; i < length; ++i) {
            	r[i] = new CacheFile(this, filenames[i]);
            }

            return r;
        }
    }

    @Override
    public final File[] listFiles() {
        return this.listChildren();
    }

    // A directory only has its contents removed; the directory itself stays.
    @Override
    public final boolean delete() {
        boolean result = false;
        if (this.exists()) {
            if (this.isDirectory()) {
            	CacheFile[] children = this.listChildren();
                boolean childrenResult = true;
                if (children == null || children.length <= 0) {
                    return result;
                } else {
                    int len = children.length;
                    // Every child is attempted even after a failure, and the result is true only
                    // if all of them were deleted.
                    for(int i = 0 ; i < len ; i++) {
                    	CacheFile child = children[i];
                        boolean deleted = false;
                        if(child != null) {
                            if(child.delete()) {
                                deleted = true;
                            }
                        }
                        childrenResult &= deleted;
                    }
                    result = childrenResult;
                }
            } else {
                result = super.delete();
            }
        }

        return result;
    }

    @Override
    public final long length() {
        long r = 0;
        if (this.exists()) {
            if (this.isDirectory()) {
            	CacheFile[] children = this.listChildren();
                // Missing paths and empty directories count as 0 bytes.
                if (children != null && children.length > 0) {
                    long length = 0;

                    for (CacheFile child : children) {
                        length += child.length();
                    }

                    r = length;
                }
            } else {
                r = super.length();
            }
        }

        return r;
    }

    @Override
    public final int compareTo(File file) {
        int r;
        // A null argument compares as larger, so this file sorts before it.
        if (file == null) {
            r = -1;
        } else {
            r = Long.valueOf(this.lastModified()).compareTo(Long.valueOf(file.lastModified()));
        }

        return r;
    }

    public final boolean touch() {
        // The cached time is set first, so later lastModified calls return it even if
        // setLastModified fails.
        this.cachedModified = System.currentTimeMillis();
        return this.setLastModified(this.cachedModified);
    }

    @Override
    public final long lastModified() {
        if(this.cachedModified < 0) {
            this.cachedModified = super.lastModified();
        }

        return this.cachedModified;
    }
}
