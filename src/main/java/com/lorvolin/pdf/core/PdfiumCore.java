/*
 * Wraps the native pdfJNIX library: a document is opened from a file descriptor, with or without a
 * key, and the returned native value is kept in a PdfDocumentHandle's timestamp field. Pages are
 * loaded by index into the handle's entries map of native page pointers, which loadPage must fill
 * before renderPage, getPageWidth or getPageHeight can use them. Every call after opening holds
 * the handle's lock, and closeDocument closes each cached page before the document. Sizes and
 * rendering use the display density read at construction.
 */
package com.lorvolin.pdf.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorvolin.pdf.entity.PdfSectionEntity;

import app.pdf.PdfDocumentHandle;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

public class PdfiumCore {
    /**
     * The reflected field is cached in descriptorField after the first lookup and shared by all
     * instances.
     */
    private static final Class descriptorClass = FileDescriptor.class;
    private static Field descriptorField = null;

    static {
        // Runs once at class initialisation, so the library is loaded before any native method
        // here is called.
        System.loadLibrary("pdfJNIX");
    }

    /**
     * densityDpi, passed to every native size and render call.
     */
    private int dpi;

    public PdfiumCore(Context ctx) {
        dpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public final PdfDocumentHandle openDocument(FileDescriptor fd) {
        int fdv = getFileDescriptorFd(fd);
        PdfDocumentHandle pdfDocumentHanle = new PdfDocumentHandle();
        pdfDocumentHanle.timestamp = nativeOpenDocument(fdv);
        return pdfDocumentHanle;
    }

    /**
     * 使用密钥打开文档
     */
    public final PdfDocumentHandle openDocumentWithKey(FileDescriptor fd, byte[] key) {
        int fdv = getFileDescriptorFd(fd);
        PdfDocumentHandle pdfDocumentHanle = new PdfDocumentHandle();
        pdfDocumentHanle.timestamp = nativeOpenDocumentWithKey(fdv, key);
        return pdfDocumentHanle;
    }

    public static int getFileDescriptorFd(FileDescriptor fdObj) {
        // Stays -1 when the field is missing or unreadable, and the open methods pass that -1 on
        // to native code.
        int fd = -1;
        Field f = descriptorField;
        try {
            if (null == f) {
                f = descriptorClass.getDeclaredField("descriptor");
                f.setAccessible(true);
                descriptorField = f;
            }
            // Only the two reflection exceptions are caught; a null fdObj makes getInt throw
            // NullPointerException to the caller.
            fd = f.getInt(fdObj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fd;
    }

    public final int getPageCount(PdfDocumentHandle pdfDocumentHandle) {
        synchronized (pdfDocumentHandle.lock) {
        	return nativeGetPageCount(pdfDocumentHandle.timestamp);
		}
    }

    public final PdfSectionEntity[] getSectionInfo(PdfDocumentHandle pdfDocumentHandle) {
    	synchronized (pdfDocumentHandle.lock)
    	{
    		return nativeGetSectionInfo(pdfDocumentHandle.timestamp);
		}
    }


    public final void loadPage(PdfDocumentHandle pdfDocumentHandle, int index) {
    	synchronized (pdfDocumentHandle.lock) {
			// A page already in entries returns early, so each index is loaded at most once until
			// closePage removes it.
			if (pdfDocumentHandle.entries.get(index) != null) {
				return;
			}
			long ptr = nativeLoadPage(pdfDocumentHandle.timestamp, index);
			pdfDocumentHandle.entries.put(index, ptr);
		}
	}
    
    public final void closePage(PdfDocumentHandle pdfDocumentHandle,int index) {
    	synchronized (pdfDocumentHandle.lock) {
			Long ptr = pdfDocumentHandle.entries.get(index);
			// Indexes never loaded are ignored; removing the entry keeps closeDocument from
			// closing this pointer again.
			if (ptr != null) {
				nativeClosePage(ptr);
				pdfDocumentHandle.entries.remove(index);
			}
		}
	}
    
    public final void closeDocument (PdfDocumentHandle pdfDocumentHandle) {
    	synchronized (pdfDocumentHandle.lock) {
			for (Integer index : pdfDocumentHandle.entries.keySet()) {
				nativeClosePage(pdfDocumentHandle.entries.get(index));
			}
			// Clearing after the loop avoids changing the map while its key set is being iterated.
			pdfDocumentHandle.entries.clear();
			// The document is closed only after its pages.
			nativeCloseDocument(pdfDocumentHandle.timestamp);
		}
	}
	
	public final int getPageWidth(final PdfDocumentHandle pdfDocumentHandle)
	{
		int width = 0;
		synchronized (pdfDocumentHandle.lock) 
        {
			// Width and height are measured on page 0 only and are 0 until page 0 is loaded,
			// whichever page is on screen.
			Long ptr = pdfDocumentHandle.entries.get(0);
		    if (ptr == null)
		    {
		        return 0;
		    } 
		    width = nativeGetPageWidthPixel(ptr, dpi);
        }
        
	    return width;
	}
	
	public final int getPageHeight(final PdfDocumentHandle pdfDocumentHandle)
	{
		int height = 0;
		synchronized (pdfDocumentHandle.lock) 
        {
			Long ptr = pdfDocumentHandle.entries.get(0);
		    if (ptr == null)
		    {
		        return 0;
		    } 
		    height = nativeGetPageHeightPixel(ptr, dpi);
        }
        
	    return height;
	}
	
	public final void renderPage(final PdfDocumentHandle pdfDocumentHandle, final Bitmap bitmap, final int pageIndex,
            final int startX, final int startY, final int drawSizeX, final int drawSizeY) {
		synchronized (pdfDocumentHandle.lock) {
            try {
                // A missing entry fails while unboxing to long with a NullPointerException, which
                // is logged, so a page that was never loaded leaves the bitmap as it was.
                long pagePtr = pdfDocumentHandle.entries.get(pageIndex);
                nativeRenderBitmap(pagePtr, bitmap,  dpi, startX, startY, drawSizeX, drawSizeY);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
    private native int nativeGetPageCount (long doc);
    private native long nativeLoadPage (long doc, int pageIndex);
    private native int nativeGetPageWidthPixel (long pagePtr, int dpi);
    private native int nativeGetPageHeightPixel (long pagePtr, int dpi);
    private native long nativeOpenDocument(int fd);
    private native long nativeOpenDocumentWithKey(int fd, byte[] key);
    private native void nativeRenderBitmap(long pagePtr, Bitmap bitmap,
            int dpi, int startX, int startY, int drawSizeHor, int drawSizeVer);
    private native void nativeClosePage(long pagePtr);
    private native void nativeCloseDocument(long doc);
    private native PdfSectionEntity[] nativeGetSectionInfo(long doc);
}
