/*
 * Collects the device half of a platform description: catalog, device, clock, a memory map, which
 * memory rows hold code, data and stack, and other device settings. onEnterPage copies the start
 * page's values into fields once, and createControl builds the widgets and shows them through
 * fill; either may come first, since onEnterPage calls fill only once the control exists. Clicked
 * cells open an editor whose every change goes through editCell into memoryMap or settings and
 * then validate. The getters return trimmed widget text or the live memory map and settings.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This is the second page of the platform wizards: the device, its clock, the memory map as an
 * editable table, the code, data and stack memory sections and the other device settings.
 */
public class DevicePage extends WizardPage
{
    /**
     * A row's space field holds an index into this array, so reordering it changes what stored
     * rows and the Add button's default of 2 ("code/data") mean.
     */
    static final String[] SPACES = { "code", "data", "code/data" }; /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$*/
    /**
     * A row's access field holds an index into this array; the Add button's default of 0 is "RWX".
     */
    static final String[] ACCESSES = { "RWX", "RW", "RX", "R" }; /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$*/
    /**
     * Column order matters: cellEditor makes columns 3 and 4 combos, and editCell maps columns 0
     * to 4 onto name, base, len, space and access.
     */
    private static final String[] MEMORY_COLUMNS = { "Name", "Base", "Length", "Space", "Access" };

    private String catalog;
    private String device;
    private String clock;
    private String codeMemory;
    private String dataMemory;
    private String stackMemory;
    private boolean customMemoryMap;
    /**
     * Set by the first onEnterPage; later calls return at once, so edits made on this page survive
     * going back and forth.
     */
    private boolean entered;
    /**
     * Row i of this list is item i of memoryTable and item i of each section combo; Remove and the
     * rename in editCell rely on that.
     */
    private final List<EditableTableItem> memoryMap = new ArrayList<EditableTableItem>();
    /**
     * Insertion order is kept, so the settings table lists rows in the order deviceSettings gave
     * them.
     */
    private final Map<String, String> settings = new LinkedHashMap<String, String>();

    private Text catalogText;
    private Text deviceText;
    private Text clockText;
    private Group memoryGroup;
    private Table memoryTable;
    private Table settingsTable;
    private Combo codeCombo;
    private Combo dataCombo;
    private Combo stackCombo;

    public DevicePage()
    {
        super("devicePage"); /*$NON-NLS-1$*/
        setTitle("Page 2 of 2- Device Information"); /*$NON-NLS-1$*/
    }

    /**
     * Takes what the start page read from the platform, on the page's first entry only: a page
     * that is entered again keeps its edits. Memory map entries of the device settings belong to
     * the memory table, so they are not listed as settings.
     */
    public void onEnterPage(String xdcToolsLoc, String xdcPath, String catalog, String device,
            String clock, List<MemorySection> memorySections, Map<String, String> deviceSettings,
            String codeMemory, String dataMemory, String stackMemory, boolean customMemoryMap)
    {
        if (entered)
        {
            return;
        }
        entered = true;
        // Null becomes "" because fill passes these straight to setText; the three memory names
        // stay nullable and fill maps null to "" itself.
        this.catalog = catalog != null ? catalog : "";
        this.device = device != null ? device : "";
        this.clock = clock != null ? clock : "";
        this.codeMemory = codeMemory;
        this.dataMemory = dataMemory;
        this.stackMemory = stackMemory;
        this.customMemoryMap = customMemoryMap;
        memoryMap.clear();
        for (MemorySection section : memorySections)
        {
            // indexOf gives -1 for a null or unlisted value, which is stored as null so fillMemory
            // shows an empty cell; for example access "WX" gives -1 and then null.
            int space = Arrays.asList(SPACES).indexOf(section.space);
            int access = Arrays.asList(ACCESSES).indexOf(section.access);
            memoryMap.add(new EditableTableItem(section.name, section.base, section.len,
                    space >= 0 ? space : null, access >= 0 ? access : null));
        }
        settings.clear();
        if (deviceSettings != null)
        {
            for (Map.Entry<String, String> setting : deviceSettings.entrySet())
            {
                // A key such as "externalMemoryMap" is skipped here, because its data appears as
                // the memory table.
                if (!setting.getKey().endsWith("MemoryMap")) /*$NON-NLS-1$*/
                {
                    settings.put(setting.getKey(), setting.getValue());
                }
            }
        }
        // Before createControl the widgets do not exist; createControl calls fill itself after
        // building them.
        if (getControl() != null)
        {
            fill();
        }
    }

    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));

        Group deviceGroup = group(container, "Device", 2);
        catalogText = text(deviceGroup, "&Catalog:");
        deviceText = text(deviceGroup, "&Device:");
        clockText = text(deviceGroup, "C&lock (MHz):");

        memoryGroup = group(container, "", 1);
        memoryTable = table(memoryGroup, MEMORY_COLUMNS);
        Composite buttons = new Composite(memoryGroup, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        Button add = new Button(buttons, SWT.PUSH);
        add.setText("&Add");
        add.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                memoryMap.add(new EditableTableItem("NEW", "0x0", "0x0", 2, 0)); /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$*/
                fillMemory();
            }
        });
        Button remove = new Button(buttons, SWT.PUSH);
        remove.setText("&Remove");
        remove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // The table has one item per memoryMap row in list order, so the selection index
                // is also the list index; -1 means nothing is selected.
                int index = memoryTable.getSelectionIndex();
                if (index >= 0)
                {
                    memoryMap.remove(index);
                    fillMemory();
                }
            }
        });

        Group sectionGroup = group(container, "Memory Sections", 2);
        codeCombo = combo(sectionGroup, "C&ode:");
        dataCombo = combo(sectionGroup, "D&ata:");
        stackCombo = combo(sectionGroup, "&Stack:");

        Group settingsGroup = group(container, "Other Device Settings", 1);
        settingsTable = table(settingsGroup, new String[] { "Setting", "Value" });

        setControl(container);
        // Shows whatever onEnterPage has stored so far.
        fill();
    }

    private static Group group(Composite parent, String title, int columns)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(columns, false));
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        return group;
    }

    private Text text(Composite parent, String label)
    {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each keystroke revalidates, so the error message and page completion track the text.
        text.addModifyListener(e -> validate());
        return text;
    }

    private Combo combo(Composite parent, String label)
    {
        new Label(parent, SWT.NONE).setText(label);
        // Being read-only, the combo offers only the memory row names that updateSectionCombos
        // adds.
        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        combo.addModifyListener(e -> validate());
        return combo;
    }

    /**
     * A table whose cells open an editor when clicked: a text, or a combo of the choices for
     * the space and access columns.
     */
    private Table table(Composite parent, String[] columns)
    {
        Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 90;
        table.setLayoutData(data);
        for (String column : columns)
        {
            TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            tableColumn.setText(column);
            tableColumn.setWidth(95);
        }
        TableEditor editor = new TableEditor(table);
        editor.grabHorizontal = true;
        table.addListener(SWT.MouseDown, event -> {
            // Only one cell editor is open at a time; any click first disposes the previous one.
            if (editor.getEditor() != null)
            {
                editor.getEditor().dispose();
            }
            TableItem item = table.getItem(new Point(event.x, event.y));
            if (item == null)
            {
                return;
            }
            int row = table.indexOf(item);
            // The settings table starts at column 1, so a setting's name can't be edited; editCell
            // uses that name as the map key.
            for (int col = (table == settingsTable ? 1 : 0); col < columns.length; col++)
            {
                if (item.getBounds(col).contains(event.x, event.y))
                {
                    editor.setEditor(cellEditor(table, row, col, item.getText(col)), item, col);
                }
            }
        });
        return table;
    }

    private Control cellEditor(Table table, int row, int col, String value)
    {
        // Columns 3 and 4 are Space and Access, edited by choosing from SPACES or ACCESSES.
        if (table == memoryTable && col >= 3)
        {
            Combo combo = new Combo(table, SWT.DROP_DOWN | SWT.READ_ONLY);
            combo.setItems(col == 3 ? SPACES : ACCESSES);
            combo.setText(value);
            // Every change is written through at once; there is no separate commit step.
            combo.addModifyListener(e -> editCell(table, row, col, combo.getText()));
            combo.setFocus();
            return combo;
        }
        Text text = new Text(table, SWT.NONE);
        text.setText(value);
        text.addModifyListener(e -> editCell(table, row, col, text.getText()));
        text.selectAll();
        text.setFocus();
        return text;
    }

    /**
     * Takes a cell's new text into the memory map or the settings.
     */
    void editCell(Table table, int row, int col, String value)
    {
        if (table == settingsTable)
        {
            // The key is the row's column 0 text, so put replaces the existing value rather than
            // adding a row.
            settings.put(settingsTable.getItem(row).getText(0), value);
        }
        else
        {
            EditableTableItem item = memoryMap.get(row);
            switch (col)
            {
            case 0:
                // Combo items follow memoryMap order, so a combo's selection index equals the row
                // it names. Example: the code combo selects row 2 "IRAM"; renaming that row to
                // "L2" sets item 2 to "L2" and selects it again.
                for (Combo combo : new Combo[] { codeCombo, dataCombo, stackCombo })
                {
                    // a section that named this row follows it to its new name
                    if (combo.getSelectionIndex() == row)
                    {
                        combo.setItem(row, value);
                        combo.select(row);
                    }
                }
                item.name = value;
                break;
            case 1: item.base = value; break;
            case 2: item.len = value; break;
            // Combo editors offer only listed values, so indexOf finds an index here.
            case 3: item.space = Arrays.asList(SPACES).indexOf(value); break;
            default: item.access = Arrays.asList(ACCESSES).indexOf(value); break;
            }
            // Rebuilds the combo lists from the row names while keeping each combo's text.
            updateSectionCombos();
        }
        // Only the edited cell is redrawn; the table itself is not rebuilt here.
        table.getItem(row).setText(col, value);
        validate();
    }

    private void fill()
    {
        catalogText.setText(catalog);
        deviceText.setText(device);
        clockText.setText(clock);
        // The title tells which kind of memory map the start page reported.
        memoryGroup.setText(customMemoryMap ? "Custom Memory Map" : "External Memory Map");
        fillMemory();
        settingsTable.removeAll();
        for (Map.Entry<String, String> setting : settings.entrySet())
        {
            new TableItem(settingsTable, SWT.NONE).setText(new String[] { setting.getKey(),
                    setting.getValue() != null ? setting.getValue() : "" });
        }
        // fillMemory above has already put the row names into the combos, so these stored names
        // can match one of them.
        codeCombo.setText(codeMemory != null ? codeMemory : "");
        dataCombo.setText(dataMemory != null ? dataMemory : "");
        stackCombo.setText(stackMemory != null ? stackMemory : "");
    }

    /**
     * Refreshes the memory table and the section combos from the memory map, and nothing else.
     */
    private void fillMemory()
    {
        memoryTable.removeAll();
        for (EditableTableItem row : memoryMap)
        {
            new TableItem(memoryTable, SWT.NONE).setText(new String[] { row.name, row.base, row.len,
                    row.space != null ? SPACES[row.space] : "", row.access != null ? ACCESSES[row.access] : "" });
        }
        updateSectionCombos();
    }

    private void updateSectionCombos()
    {
        for (Combo combo : new Combo[] { codeCombo, dataCombo, stackCombo })
        {
            // Saved before removeAll and restored after, so a rebuild keeps each combo's choice.
            String selected = combo.getText();
            combo.removeAll();
            for (EditableTableItem row : memoryMap)
            {
                combo.add(row.name);
            }
            combo.setText(selected);
        }
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            validate();
        }
    }

    /**
     * The page is complete with a device, a numeric clock and memory rows that each have a name
     * and numeric base and length.
     */
    private void validate()
    {
        String error = null;
        // Checks run in order and the first failure supplies the message.
        if (deviceText.getText().trim().isEmpty())
        {
            error = "Need to specify the device";
        }
        else if (!clockText.getText().trim().matches("\\d+(\\.\\d+)?")) /*$NON-NLS-1$*/
        {
            error = "Clock must be a number";
        }
        for (EditableTableItem row : memoryMap)
        {
            // Testing error == null keeps the first message, so only the first bad row is
            // reported.
            if (error == null && (row.name.trim().isEmpty() || !isNumber(row.base) || !isNumber(row.len)))
            {
                error = "Memory section " + row.name + " needs a name, a numeric base and a numeric length";
            }
        }
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    private static boolean isNumber(String text)
    {
        try
        {
            // Long.decode takes decimal, hex with 0x, 0X or #, octal with a leading 0, and an
            // optional sign: "0x8000" passes, while "08" and "" fail.
            Long.decode(text.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    String getCatalog()
    {
        return catalogText.getText().trim();
    }

    String getDevice()
    {
        return deviceText.getText().trim();
    }

    String getClock()
    {
        return clockText.getText().trim();
    }

    String getCodeMemory()
    {
        // A memory row name, or "" when none is chosen.
        return codeCombo.getText();
    }

    String getDataMemory()
    {
        return dataCombo.getText();
    }

    String getStackMemory()
    {
        return stackCombo.getText();
    }

    boolean isCustomMemoryMap()
    {
        return customMemoryMap;
    }

    List<EditableTableItem> getMemoryMap()
    {
        // The live list, including every row edit made on this page.
        return memoryMap;
    }

    Map<String, String> getSettings()
    {
        return settings;
    }
}
