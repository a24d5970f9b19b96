/*
 * Opens a file in an IntelliJ editor tab for a given project, optionally at a line. openInEditor
 * builds an OpenFileDescriptor by reflection through one of two cached constructor pairs.
 * checkIntelliJVersion picks that pair once and stores it in static fields shared by all
 * instances. It then opens the editor on the Swing event thread and waits for it.
 */
package com.nortetix.intellij;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class ProjectAndFile
{
    private Project whichProject;
    private VirtualFile whichFile;
    /**
     * One-based line to jump to; null opens the file without a position.
     */
    private Integer lineNumber;

    /**
     * Stays null until the first openInEditor call probes the constructors; after that it records
     * which argument layout the cached constructors take.
     */
    private static Boolean version5OrLater = null;
    /**
     * Constructor that takes a line and column.
     */
    private static Constructor openFileConstructor1;
    /**
     * Constructor without a position.
     */
    private static Constructor openFileConstructor2;

    public ProjectAndFile(Project whichProject, VirtualFile whichFile)
    {
        this.whichProject = whichProject;
        this.whichFile = whichFile;
    }

    public Project getProject()
    {
        return whichProject;
    }

    public VirtualFile getFile()
    {
        return whichFile;
    }

    public Integer getLineNumber()
    {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    public void openInEditor()
    {
        // The probe runs at most once per successful outcome, so later calls reuse the cached
        // constructors.
        if (version5OrLater == null)
        {
            checkIntelliJVersion();
        }

        final FileEditorManager editManager = FileEditorManager.getInstance(whichProject);
        final OpenFileDescriptor fileRef;
        try
        {
            if (version5OrLater)
            {
                if (lineNumber != null)
                {
                    fileRef = (OpenFileDescriptor) openFileConstructor1.newInstance(getProject(),
                                                                                    getFile(),
                                                                                    new Integer(lineNumber - 1),
                                                                                    new Integer(0));
                }
                else
                {
                    fileRef = (OpenFileDescriptor) openFileConstructor2.newInstance(getProject(),
                                                                                    getFile());
                }
            }
            else
            {
                if (lineNumber != null)
                {
                    fileRef = (OpenFileDescriptor) openFileConstructor1.newInstance(getFile(),
                                                                                    new Integer(lineNumber - 1),
                                                                                    new Integer(0));
                }
                else
                {
                    fileRef = (OpenFileDescriptor) openFileConstructor2.newInstance(getFile());
                }
            }
        }
        catch (InstantiationException e1)
        {
            // Reflection failures are rethrown unchecked, so callers see them without a throws
            // clause.
            throw new RuntimeException(e1);
        }
        catch (IllegalAccessException e1)
        {
            throw new RuntimeException(e1);
        }
        catch (InvocationTargetException e1)
        {
            throw new RuntimeException(e1);
        }

        try
        {
            // Blocks until the editor has opened on the event thread; calling this from that
            // thread throws an Error.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    editManager.openTextEditor(fileRef, true);
                }
            });
        }
        catch (InterruptedException e)
        {
            // These failures are only printed, so the method still returns normally.
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    private static void checkIntelliJVersion()
    {
        // Looks for the signatures that take a Project first; if either is missing, both are
        // looked up again without a Project.
        try
        {
            // Assume IntelliJ 5.0 or later.
            openFileConstructor1 = OpenFileDescriptor.class.getConstructor(Project.class, VirtualFile.class, int.class, int.class);
            openFileConstructor2 = OpenFileDescriptor.class.getConstructor(Project.class, VirtualFile.class);
            version5OrLater = Boolean.TRUE;
        }
        catch (NoSuchMethodException e)
        {
            // Assume a version earlier than 5.0.
            try
            {
                openFileConstructor1 = OpenFileDescriptor.class.getConstructor(VirtualFile.class, int.class, int.class);
                openFileConstructor2 = OpenFileDescriptor.class.getConstructor(VirtualFile.class);
            }
            catch (NoSuchMethodException ex)
            {
                // Neither constructor form is available, so the file cannot be opened.
                throw new RuntimeException("Could not find valid " +
                                           "constructor for OpenFileDescriptor()");
            }

            // Set only after both older constructors are found; if neither form exists, the flag
            // stays null and the next call probes again.
            version5OrLater = Boolean.FALSE;
        }
    }
}
