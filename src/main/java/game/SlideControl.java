/*
 * Draws a bold label with a triangle arrow on each side, which slides outward while a direction
 * bit of the owner's keyState is held. update changes velocity in steps of 100 up to ±800, adds it
 * to an offset capped at ±26210, and fades the arrow colour with distance; paint draws them only
 * while active. Pressing the opposite direction once the offset is past zero clears active, and
 * reset clears it again and sets the colour back to white.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Label with left/right arrows that slide while a direction key is held
public class SlideControl {
	
	private final MainCanvas owner;
	
	private int velocity;
	private int frame;
	
	private int red;
	private int green;
	private int blue;
	
	private int       halfWidth; /* half the label width plus a margin */

	public int offset;/* slide offset */
	public boolean active;
	
	public SlideControl(MainCanvas canvas)
		{
			this.owner = canvas;
			this.offset = 0;
			this.active = false;
			this.velocity = 0;
			this.frame = 0;

			canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, canvas.fontSizes[1]));
			// The label width is measured with the same font and label 68 that paint draws.
			this.halfWidth = canvas.graphics.getFont().stringWidth(canvas.label(68)) / 2 + 10;
			this.reset();
		}

		public void reset()
		{
			this.active = false;
			this.blue = 0xFF;
			this.green = 0xFF;
			this.red = 0xFF;
		}

		public void update()
		{
			if (this.active)
			{
				if (this.offset == 0)
				{
					this.frame++;
					if (this.frame > 3)
						this.frame = 0;
				}
				// Bit 0 drives velocity negative and bit 1 drives it positive; with neither held,
				// velocity moves 100 toward zero each update.
				if ((this.owner.keyState & (1 << 0)) != 0)
				{
					this.frame = 1;
					if (this.offset > 0)
						this.active = false; /* opposite direction hides the control */
					else if (this.velocity > -800)
						this.velocity -= 100;
					
				}
				else if ((this.owner.keyState & (1 << 1)) != 0)
				{
					this.frame = 1;
					if (this.offset < 0)
						this.active = false; /* opposite direction hides the control */
					else if (this.velocity < 800)
						this.velocity += 100;
					
				}
				else if (this.velocity < 0)
					this.velocity += 100; /* decelerate */
				else if (this.velocity > 0)
					this.velocity -= 100;
				if (this.velocity != 0)
				{
					this.offset += this.velocity; /* move */
					if (this.offset < -26210)
						this.offset = -26210; /* cap offset */
					if (this.offset > 26210)
						this.offset = 26210;
					int distance = this.offset; /* fade colour with distance */
					if (distance < 0)
						distance = -distance;
					// Colour goes from (100,195,255) at rest to (8,2,85) at the cap; until the
					// first movement it stays at the white set by reset.
					this.red = 100 - distance * 92 / 26210;
					this.green = 195 - distance * 193 / 26210;
					this.blue = 255 - distance * 170 / 26210;
				}
			}
		}

		public void paint()
		{
			if (this.active)
			{
				owner.drawText(owner.label(68), 120, 257, Font.STYLE_BOLD, 1, 0xFFFFFF, 1, Graphics.HCENTER | Graphics.VCENTER); /* label */
				// The left arrow's tip moves out with the offset: for halfWidth 40 and frame 0 it
				// sits at x 70 at rest and at x 30 at -26210.
				if (this.offset <= 0)
					owner.fillTriangle(120 - (this.halfWidth + 10 + this.frame - this.offset * (120 - this.halfWidth * 2) / 26210), 257, 120 - this.halfWidth + this.frame, 252 - this.frame, 120 - this.halfWidth + this.frame, 262 + this.frame, this.red, this.green, this.blue); /* left arrow */
				if (this.offset >= 0)
					owner.fillTriangle(120 + (this.halfWidth + 10 + this.frame + this.offset * (120 - this.halfWidth * 2) / 26210), 257, 120 + this.halfWidth - this.frame, 252 - this.frame, 120 + this.halfWidth - this.frame, 262 + this.frame, this.red, this.green, this.blue); /* right arrow */
				
			}
		}

}
