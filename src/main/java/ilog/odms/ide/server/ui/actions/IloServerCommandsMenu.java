/*
 * Adapts a builder that writes into an IContributionRoot to CompoundContributionItem, which wants
 * an array: a local root collects whatever the builder adds, and that list becomes the menu's
 * contents. The workbench's initialize call has to come before getContributionItems, which hands
 * the stored locator on.
 */
package ilog.odms.ide.server.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.Expression;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The dynamic part of the Servers menu: each time the menu opens, IloDefineServerCommands builds
 * its items again from the registered servers.
 */
public class IloServerCommandsMenu extends CompoundContributionItem implements IWorkbenchContribution
{
  /**
   * Null until initialize runs; it is passed to the builder unchanged.
   */
  private IServiceLocator _serviceLocator;

  public void initialize(IServiceLocator serviceLocator) {
    _serviceLocator = serviceLocator;
  }

  protected IContributionItem[] getContributionItems() {
    final List<IContributionItem> items = new ArrayList<IContributionItem>();
    new IloDefineServerCommands().createContributionItems(_serviceLocator, new IContributionRoot() {
      // visibleWhen is ignored, so each added item is listed whatever its expression says, in the
      // order it was added.
      public void addContributionItem(IContributionItem item, Expression visibleWhen) {
        items.add(item);
      }

      public void registerVisibilityForChild(IContributionItem item, Expression visibleWhen) {
      }
    });
    // A fresh array on each call, which is empty when the builder adds nothing.
    return items.toArray(new IContributionItem[items.size()]);
  }
}
