/*
 * Generates Java sources for view binding from a directory of layout XML files. For each layout,
 * every element with android:id becomes a public final field, and the constructor fills each field
 * with findViewById. Each generated class extends ViewDataBinding, and all of its data-binding
 * hooks do nothing. The loop also collects one dispatch line per layout, and after the loop these
 * lines are written into DataBinderMapperImpl. An empty DataBindingComponent interface is written
 * last; args[0] is the layout directory and args[1] the output root.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build step: writes a binding class for each layout (activity_login.xml -> ActivityLoginBinding, with a field
 * for each view that has an id), androidx.databinding.DataBinderMapperImpl, which DataBindingUtil asks for them,
 * and the empty androidx.databinding.DataBindingComponent that the runtime refers to.
 * Usage: java GenerateBindings.java LAYOUT_DIR OUT_DIR
 */
public class GenerateBindings {

    public static void main(String[] args) throws Exception {
        File out = new File(args[1], "com/belvetec/ang/databinding");
        File pkg = new File(args[1], "androidx/databinding");
        out.mkdirs();
        pkg.mkdirs();
        StringBuilder mapper = new StringBuilder();
        File[] layouts = new File(args[0]).listFiles();
        // args[0] must name an existing directory, since listFiles returns null otherwise. Sorting
        // fixes the file order, and with it the order of the mapper's if-chain.
        Arrays.sort(layouts);
        for (File layout : layouts) {
            String name = layout.getName().replace(".xml", "");
            // For example, item_choose_image becomes ItemChooseImageBinding, since the added
            // underscore makes camel capitalise the first word.
            String cls = camel("_" + name) + "Binding";
            StringBuilder fields = new StringBuilder();
            StringBuilder finds = new StringBuilder();
            // The parser is not namespace-aware, so the attribute is matched by its literal
            // qualified name android:id. The "*" query yields every element in document order, the
            // root included.
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element view = (Element) all.item(i);
                // An element without the attribute gives an empty string and is skipped.
                // @+id/tv_get_code becomes tv_get_code, and its field is named tvGetCode.
                String id = view.getAttribute("android:id").replace("@+id/", "");
                if (id.isEmpty()) continue;
                String tag = view.getTagName();
                // A dotted tag is already a full class name. View lives in android.view, and every
                // other bare tag is taken from android.widget, so ImageView becomes
                // android.widget.ImageView.
                String type = tag.contains(".") ? tag : (tag.equals("View") ? "android.view." : "android.widget.") + tag;
                fields.append("    public final %s %s;\n".formatted(type, camel(id)));
                finds.append("        %s = root.findViewById(com.belvetec.ang.R.id.%s);\n".formatted(camel(id), id));
            }
            // Each field line carries its own indent, and each find line ends with a newline, so
            // the constructor's closing brace follows the last find line. The (Object) cast on
            // null picks the ViewDataBinding constructor that takes an Object.
            Files.writeString(new File(out, cls + ".java").toPath(), """
                    package com.belvetec.ang.databinding;

                    public class %1$s extends androidx.databinding.ViewDataBinding {
                    %2$s
                        public %1$s(android.view.View root) {
                            super((Object) null, root, 0);
                    %3$s    }

                        @Override protected boolean onFieldChange(int id, Object object, int fieldId) { return false; }
                        @Override public boolean setVariable(int id, Object value) { return false; }
                        @Override protected void executeBindings() { }
                        @Override public void invalidateAll() { }
                        @Override public boolean hasPendingBindings() { return false; }
                    }
                    """.formatted(cls, fields, finds));
            mapper.append("        if (layoutId == com.belvetec.ang.R.layout.%s) return new com.belvetec.ang.databinding.%s(view);\n"
                    .formatted(name, cls));
        }
        Files.writeString(new File(pkg, "DataBinderMapperImpl.java").toPath(), """
                package androidx.databinding;

                public class DataBinderMapperImpl extends DataBinderMapper {
                    @Override public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View view, int layoutId) {
                %s        return null;
                    }
                    @Override public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View[] views, int layoutId) { return null; }
                    @Override public int getLayoutId(String tag) { return 0; }
                    @Override public String convertBrIdToString(int id) { return null; }
                }
                """.formatted(mapper));
        Files.writeString(new File(pkg, "DataBindingComponent.java").toPath(), "package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n");
    }

    /** activity_login -> activityLogin; _activity_login -> ActivityLogin */
    private static String camel(String name) {
        // A leading underscore yields an empty first part, so every word gets capitalised. Two
        // underscores in a row give an empty part, on which charAt(0) throws.
        String[] parts = name.split("_");
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        }
        return sb.toString();
    }
}
